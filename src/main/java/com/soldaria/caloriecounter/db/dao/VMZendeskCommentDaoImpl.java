/*
 * Stores comments through the inherited DAO operations without profile scoping. getComments builds
 * a query with no conditions, createOrUpdate passes straight to the base implementation, and
 * deleteComment deletes the given entity.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskComment;

import java.sql.SQLException;
import java.util.List;

public class VMZendeskCommentDaoImpl extends ProfileAwareDaoImpl<VMZendeskComment, Integer>
	implements VMZendeskCommentDao
{
	public VMZendeskCommentDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider)
		throws SQLException
	{
		super(connectionSource, VMZendeskComment.class, profileProvider);
	}

	@Override
	public List<VMZendeskComment> getComments() throws SQLException
	{
		QueryBuilder<VMZendeskComment, Integer> queryBuilder = queryBuilder();

		// No where clause is added, so the comments of every profile are returned.
		return query(queryBuilder.prepare());
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(VMZendeskComment comment) throws SQLException
	{
		return super.createOrUpdate(comment);
	}

	@Override
	public void deleteComment(VMZendeskComment comment) throws SQLException
	{
		delete(comment);
	}
}
