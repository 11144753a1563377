package com.cytavex.hss;

import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.util.Arrays;
import java.util.Collection;

/**
 * The SDK's request categories: 0 its calls to the back end, 1 and 2 the downloads' files and
 * slices, on the number of download threads HSSParams gives.
 */
public class HSSRequestCategoryHandler implements RequestCategoryHandler
{
	public final Collection<RequestCategory> categories;

	public HSSRequestCategoryHandler(int downloadThreads)
	{
		categories = Arrays.asList(new RequestCategory(0, "HSS requests", 2),
				new RequestCategory(1, "HSS downloads", downloadThreads),
				new RequestCategory(2, "HSS slices", downloadThreads));
	}

	@Override
	public Collection<RequestCategory> getCategories()
	{
		return categories;
	}
}
