/*
 * Holds one book row for the search results as nine string fields with plain getters and setters.
 * The book adapter shows title, author, edition, accession number and status, and matches search
 * text against what toString returns.
 */
package library;

public class SearchBookList {
    /**
     * Year and page count are strings like every other field, so no number parsing or range checks
     * happen here.
     */
    private String bkid;
    private String title;
    private String titlesub;
    private String author;
    private String edition;
    private String pubyr;
    private String pages;
    private String accno;
    private String bkstatus;

    public String getBkid() {
        return bkid;
    }

    public void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getTitlesub() {
        return titlesub;
    }

    public void setTitlesub(String titlesub) {
        this.titlesub = titlesub;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getPubyr() {
        return pubyr;
    }

    public void setPubyr(String pubyr) {
        this.pubyr = pubyr;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getBkstatus() {
        return bkstatus;
    }

    public void setBkstatus(String bkstatus) {
        this.bkstatus = bkstatus;
    }


    // The book search filters rows by this text.
    @Override
    public String toString() {
        // Title "Calculus" with author "Anon" gives "Calculus Anon", so a query that spans both
        // words, such as "us an", also matches; a null title or author becomes the text "null".
        return title + " " + author;
    }
}
