/*
 * Turns a home-content response into an ordered list of rows. The items are sorted by line and
 * then column, walked once to group them into HomeContentRow objects, and then each row is built,
 * the first with 1 and the others with 3. The row list exists only after the response constructor
 * has run. With the no-argument constructor the list stays null and getHomeContentRowList throws.
 */
package tv.cybedex.tucano.common.model.homecontent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.homecontent.Content;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentResponse;

final public class HomeContent {

    /**
     * Null until parseHomeContentRequest assigns it; read through getHomeContentRowList, which
     * throws instead of returning null.
     */
    private LinkedList<HomeContentRow> homeContentRowList;

    private void parseHomeContentRequest(HomeContentResponse homeContentResponse) {
        List<tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem> homeContentItemList =
                homeContentResponse.getDefaultResult().getHomeContent();
        // Created before the null check, so a response with no items gives an empty row list
        // rather than a null field.
        homeContentRowList = new LinkedList<>();
        sortHomeContentItemList(homeContentItemList);
        if (homeContentItemList != null) {
            int currentRow = 0;
            for (tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem homeContentItem : homeContentItemList) {
                // The type comes from the first content entry only, so every item needs at least
                // one content entry.
                int type = HomeContentItemType.getHomeContentItemType(String.valueOf(homeContentItem.getContent().get(0).getIdType()));
                if (type == 6) {
                    // Title item: starts a new row carrying the title's description and URL
                    currentRow = homeContentItem.getLine();
                    HomeContentRow title = new HomeContentRow(currentRow);
                    Content content = homeContentItem.getContent().get(0).getContent();
                    title.setDescription(content.getDescription());
                    title.setURL(content.getURL());
                    homeContentRowList.add(title);
                } else if (homeContentItem.getLine() == currentRow + 1) {
                    // Covers a line-1 item arriving before any row exists: a row numbered 0 is
                    // created to hold it.
                    if (getHomeContentRowList().isEmpty()) {
                        getHomeContentRowList().add(new HomeContentRow(0));
                    }
                    getHomeContentRowList().getLast().getBaseHomeContentItemList().add(new HomeContentItem(homeContentItem, homeContentResponse.getDefaultResult().getBaseId()));
                } else if (type != -1) {
                    currentRow = homeContentItem.getLine() - 1;
                    HomeContentRow row = new HomeContentRow(homeContentItem.getLine());
                    row.getBaseHomeContentItemList().add(new HomeContentItem(homeContentItem, homeContentResponse.getDefaultResult().getBaseId()));
                    homeContentRowList.add(row);
                } else {
                    // An item of unknown type (-1) still opens an empty row for its line, and
                    // later items on that line are added to that row.
                    currentRow = homeContentItem.getLine() - 1;
                    HomeContentRow row = new HomeContentRow(homeContentItem.getLine());
                    homeContentRowList.add(row);
                }

            }
        }
        int position = 0;

        for (HomeContentRow homeContentRow : getHomeContentRowList()) {
            // The first row is built with 1 and every later row with 3.
            homeContentRow.buildRow((position == 0) ? 1 : 3);
            ++position;
        }
    }

    public HomeContent(HomeContentResponse homeContentResponse) {
        this();
        parseHomeContentRequest(homeContentResponse);
    }


    public HomeContent() {}

    private void sortHomeContentItemList(List<? extends tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem> homeContentItems) {
        boolean booleanValue = (homeContentItems == null || homeContentItems.isEmpty());
        if (booleanValue) {
            return;
        }
        // Sort by line, then by column
        Collections.sort(homeContentItems, (o1, o2) -> {
            boolean switchBool = (o1.getLine() < o2.getLine());
            if (switchBool) return -1;
            if (o1.getLine() > o2.getLine()) {
                return 1;
            }
            if (o1.getColumn() < o2.getColumn()) {
                return -1;
            }
            return o1.getColumn() > o2.getColumn() ? 1 : 0;
        });
    }


    public LinkedList<HomeContentRow> getHomeContentRowList() {
        LinkedList<HomeContentRow> linkedList = this.homeContentRowList;
        if (linkedList != null) {
            return linkedList;
        }
        throw new IllegalStateException("homeContentRowList has not been initialized");
    }
}
