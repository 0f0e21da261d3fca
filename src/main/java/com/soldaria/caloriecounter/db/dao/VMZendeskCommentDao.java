/*
 * Declares storage for live support comments: listing all of them, saving one by create-or-update,
 * and deleting one.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskComment;

import java.sql.SQLException;
import java.util.List;

public interface VMZendeskCommentDao extends Dao<VMZendeskComment, Integer>
{
	List<VMZendeskComment> getComments() throws SQLException;

	CreateOrUpdateStatus createOrUpdate(VMZendeskComment comment) throws SQLException;

	void deleteComment(VMZendeskComment comment) throws SQLException;
}
