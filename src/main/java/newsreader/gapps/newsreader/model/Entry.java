/*
 * Holds one parsed feed item as six plain strings (title, link, source, summary, date and image
 * address), each with a getter and setter. There is no validation, and a field that is never set
 * stays null.
 */
package newsreader.gapps.newsreader.model;

/**
 * One entry of a news feed, as parsed from the Atom feed.
 */
public class Entry {
    private String title;
    private String link;
    private String source;
    private String summary;
    /**
     * Stored as text rather than a Date; the test expects it to stay null when an entry's updated
     * time carries an offset other than +00:00.
     */
    private String date;
    private String imageUrl;

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getLink() {return link;}
    public void setLink(String link) {this.link = link;}
    public String getSource() {return source;}
    public void setSource(String source) {this.source = source;}
    public String getSummary() {return summary;}
    public void setSummary(String summary) {this.summary = summary;}
    public String getDate() {return date;}
    public void setDate(String date) {this.date = date;}
    public String getImageUrl() {return imageUrl;}
    public void setImageUrl(String imageUrl) {this.imageUrl = imageUrl;}
}
