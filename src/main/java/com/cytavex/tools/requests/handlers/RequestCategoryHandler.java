package com.cytavex.tools.requests.handlers;

import com.cytavex.tools.requests.RequestCategory;

import java.util.Collection;

/**
 * The categories requests are run in, each with its own threads.
 */
public interface RequestCategoryHandler
{
	Collection<RequestCategory> getCategories();
}
