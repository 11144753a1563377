/*
 * Gson-mapped home content entry holding its line, column, width and height values and a list of
 * ContentItem entries; absent numbers stay 0 and an absent content list stays null.
 */
package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class HomeContentItem {

    @SerializedName("column")
    private int column;

    @SerializedName("width")
    private int width;

    @SerializedName("line")
    private int line;

    /**
     * May hold several ContentItem entries; null when the key is absent, so check before
     * iterating.
     */
    @SerializedName("content")
    private List<ContentItem> content;

    @SerializedName("height")
    private int height;

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getLine() {
        return line;
    }

    public void setContent(List<ContentItem> content) {
        this.content = content;
    }

    public List<ContentItem> getContent() {
        return content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Prints content through each ContentItem's toString, which in turn prints its Content.
     */
    @Override
    public String toString() {
        return
                "HomecontentItem{" +
                        "line = '" + line + '\'' +
                        ",width = '" + width + '\'' +
                        ",column = '" + column + '\'' +
                        ",content = '" + content + '\'' +
                        ",height = '" + height + '\'' +
                        "}";
    }
}
