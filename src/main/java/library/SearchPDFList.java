/*
 * Holds one e-book search row as four strings set from outside; author has a setter but no getter.
 */
package library;

public class SearchPDFList {
    private String title;
    private String author;
    private String pages;
    private String docpath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getDocpath() {
        return docpath;
    }

    public void setDocpath(String docpath) {
        this.docpath = docpath;
    }

    // The e-book search filters rows by this text.
    @Override
    public String toString() {
        // For title "Algebra" and author "Rao" this gives "Algebra Rao"; an unset field prints as
        // "null".
        return title + " " + author;
    }
}
