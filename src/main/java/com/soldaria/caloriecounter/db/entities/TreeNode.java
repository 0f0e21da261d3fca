/*
 * Tree navigation contract: a name, the parent node and the child list.
 */
package com.soldaria.caloriecounter.db.entities;

import java.util.List;

public interface TreeNode
{
    public String getName();
    public TreeNode getParent();
    public List<TreeNode> getChildren();
}
