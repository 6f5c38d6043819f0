/*
 * Posts more than three pages of drawings under one tag and opens the search list for it. The test
 * then repeatedly selects the last row to make the list load the next page, until an empty page
 * removes the footer. Finally it checks that every post appears once, from newest to oldest.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.graphics.Color;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.PostsGalleryService;

import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.post;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.settle;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.uniqueTag;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search list: pages load as the user scrolls, and an empty page ends paging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsGalleryViewerSearchTest {

	@Test
	public void pagesAsTheUserScrollsUntilAnEmptyPage() throws Exception {
		String tag = uniqueTag();
		// Three full pages and five more: with a page size of 20 that is 65 posts in pages of 20,
		// 20, 20 and 5, then an empty page.
		int posts = 3 * PostsGalleryService.PAGE_SIZE + 5;
		for (int i = 1; i <= posts; i++) {
			post("drawing " + i, "pen", tag, Color.GRAY);
		}
		final ListView list = PgvTestSupport.search(tag).getListView();
		settle();
		// Newest first; what lies beyond the screen is not loaded until the user scrolls there.
		assertEquals("drawing " + posts, ((XmlItems) list.getItemAtPosition(0)).getComment());
		// getCount includes the footer, so this bound of two pages plus one allows no more than
		// two pages loaded before any scroll.
		assertTrue(list.getCount() <= 2 * PostsGalleryService.PAGE_SIZE + 1);
		assertEquals(1, list.getFooterViewsCount());

		// Each round selects the last row and waits until the count changes or the footer goes.
		// Five rounds are enough for the three remaining pages and the empty one.
		for (int i = 0; i < 5 && list.getFooterViewsCount() > 0; i++) {
			list.setSelection(list.getCount() - 1);
			final int shown = list.getCount();
			waitFor(() -> list.getCount() != shown || list.getFooterViewsCount() == 0);
		}
		// The page after the last one was empty: the footer is gone and all posts are listed once.
		assertEquals(0, list.getFooterViewsCount());
		// Without the footer the count is exactly the number of posts, so no page was loaded
		// twice.
		assertEquals(posts, list.getCount());
		assertEquals("drawing 1", ((XmlItems) list.getItemAtPosition(posts - 1)).getComment());
	}
}
