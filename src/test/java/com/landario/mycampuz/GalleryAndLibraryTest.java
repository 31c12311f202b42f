/*
 * Covers the gallery and library screens: loading album lists by class, adding an album through a
 * dialog, the library counters and book lists, search with client-side filtering, opening an
 * e-book in a PDF viewer, and behaviour when the server is stopped or the user leaves before
 * requests answer. RecyclerView rows are read by binding fresh view holders rather than using
 * laid-out children. One test inspects Volley's queue by reflection to wait until every pending
 * library request has finished.
 */
package com.landario.mycampuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;
import com.landario.mycampuz.mainfragment.GalleryFragment;
import com.landario.mycampuz.mainfragment.HomeFragment;
import com.landario.mycampuz.mainfragment.TimeTableFrgment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

import library.BorrowedbkFragment;
import library.E_bookFragment;
import library.LibraryTabFragment;
import library.Library_Schbooks_Fragment;
import library.Pdfviewer_Activity;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndLibraryTest extends AppTestSupport {

    private static ListView albums(View screen, int count) {
        ListView list = screen.findViewById(R.id.gallery_list);
        // The album list is replaced when the class changes, so the helper waits for an exact
        // count rather than for any adapter at all.
        waitFor(count + " albums", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void theGalleryShowsThePickedClasssAlbumsAndATapKeepsTheScreen() {
        NavigationActivity nav = signIn("principal", "admin@123");
        drawer(nav, R.id.Gallery);
        View screen = shown(nav, GalleryFragment.class).getView();
        ListView list = albums(screen, 2);
        assertEquals("Annual day", text(row(list, 0), R.id.name));
        // Picking the second class in the spinner reloads the list, cutting it from two albums to
        // one.
        choose(screen, R.id.spinnerCustom12, 1);
        list = albums(screen, 1);
        assertEquals("Sports meet", text(row(list, 0), R.id.name));
        // Tapping an album must leave GalleryFragment in the container. The assertion checks only
        // that the screen is still the gallery, not what the tap opens.
        row(list, 0).findViewById(R.id.glrow).performClick();
        settle();
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof GalleryFragment);
    }

    @Test
    public void anAddedAlbumClosesTheDialogAndIsListed() {
        NavigationActivity nav = signIn("anita", "anita@123");
        drawer(nav, R.id.Gallery);
        View screen = shown(nav, GalleryFragment.class).getView();
        albums(screen, 2);
        screen.findViewById(R.id.responsedata1).performClick();
        settle();
        // The add-album dialog is found under the tag "LeaveDilog" on the activity's support
        // fragment manager, after settle has committed it.
        DialogFragment dialog = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("LeaveDilog");
        ((EditText) dialog.getView().findViewById(R.id.newalbumTxt)).setText("वन भोज");
        dialog.getView().findViewById(R.id.submit).performClick();
        ListView list = albums(screen, 3);
        assertEquals("वन भोज", text(row(list, 2), R.id.name));
        // Once the add succeeds, the dialog must be dismissing or already detached, and the new
        // album appears as the third row.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }

    @Test
    public void leavingTheGalleryBeforeItAnswersKeepsTheAppRunning() {
        NavigationActivity nav = signIn("anita", "anita@123");
        holdRequests();
        drawer(nav, R.id.Gallery);
        // Two rounds of running the held requests and idling the looper let the gallery's chained
        // requests progress. The assertion then confirms at least one task is still queued, so
        // leaving happens while work is outstanding.
        requests.runAll();
        shadowIdle();
        requests.runAll();
        shadowIdle();
        assertTrue(requests.hasQueuedTasks());
        leaveThenAnswer(nav);
    }

    /** The rows a RecyclerView's adapter binds, as views. */
    private static View bound(RecyclerView list, int position) {
        // Binding a new holder for each call makes any position checkable, even one the
        // RecyclerView has not laid out. Each call returns a separate view, so reading two fields
        // calls bound twice.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static RecyclerView books(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        waitFor(count + " books", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static NavigationActivity library() {
        NavigationActivity nav = signIn("anita", "anita@123");
        // The library has no drawer entry used here; it opens from the library tile on Home.
        shown(nav, HomeFragment.class).getView().findViewById(R.id.library).performClick();
        shown(nav, LibraryTabFragment.class);
        return nav;
    }

    @Test
    public void theLibraryShowsTheCountersAndTheBorrowedBooks() {
        NavigationActivity nav = library();
        View counters = shown(nav, LibraryTabFragment.class).getView();
        // The counters arrive asynchronously. The test waits on the borrowed count of 2, then
        // reads returned 1, due 1 and 14 library visits, which are already set by then.
        waitFor("the counters", () -> text(counters, R.id.borrowed_tv).equals("2"));
        assertEquals("1", text(counters, R.id.returned_tv));
        assertEquals("1", text(counters, R.id.due_tv));
        assertEquals("14", text(counters, R.id.libraryvisit_tv));

        // The borrowed-books page is a child fragment of the tab container, so added is used
        // rather than shown, and it must list exactly two books.
        RecyclerView borrowed = books(added(nav, library.BorrowedbkFragment.class).getView(), R.id.recycleview_borrowed, 2);
        assertEquals("The Story of My Experiments with Truth", text(bound(borrowed, 0), R.id.titleID_tv));
        // The status text carries a leading space before "Due", and the assertion relies on that
        // exact string.
        assertEquals(" Due 04-Dec-2025", text(bound(borrowed, 0), R.id.bookstatusId_tv));
    }

    @Test
    public void bookSearchListsTheRowsFoundAndFiltersThem() {
        NavigationActivity nav = library();
        ((TabLayout) nav.findViewById(R.id.library_tab_layout)).getTabAt(1).select();
        View page = added(nav, Library_Schbooks_Fragment.class).getView();
        // The school-books tab starts with one book before any search.
        RecyclerView list = books(page, R.id.recycleview_Schbook, 1);
        assertEquals("Test Your English", text(bound(list, 0), R.id.titleID_tv));

        ((SearchView) page.findViewById(R.id.searchview)).setQuery("a", true);
        waitFor("every book", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("ACC-1003", text(bound(list, 2), R.id.accnumberId_tv));
        ((android.widget.Filterable) list.getAdapter()).getFilter().filter("narayan");
        waitFor("the filtered book", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Malgudi Days", text(bound(list, 0), R.id.titleID_tv));
    }

    @Test
    public void anEBookIsFoundDownloadedAndShownWithAllItsPages() {
        NavigationActivity nav = library();
        ((TabLayout) nav.findViewById(R.id.library_tab_layout)).getTabAt(2).select();
        View page = added(nav, E_bookFragment.class).getView();
        // The e-book list starts empty, and only a submitted search fills it.
        RecyclerView list = books(page, R.id.recycleview_SchEbook, 0);
        ((SearchView) page.findViewById(R.id.searchview)).setQuery("grammar", true);
        waitFor("the e-book", () -> list.getAdapter().getItemCount() == 1);
        View row = bound(list, 0);
        assertEquals("Grammar Basics", text(row, R.id.e_title_tv));
        row.findViewById(R.id.pdfviewer).performClick();

        // Tapping the row's pdfviewer view starts an activity; its intent is taken from the shadow
        // and launched manually, since Robolectric does not start it by itself.
        Intent open = shadowOf(nav).getNextStartedActivity();
        Pdfviewer_Activity viewer = launch(Pdfviewer_Activity.class, open);
        PDFView pdf = viewer.findViewById(R.id.pdfview);
        // The document has loaded once the PDF view's content description reads "3 pages"; by then
        // the loading indicator must be INVISIBLE.
        waitFor("the document", () -> "3 pages".contentEquals(String.valueOf(pdf.getContentDescription())));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.loadings).getVisibility());
    }

    @Test
    public void theLibraryOpenedAgainHasOnlyItsOwnPages() {
        NavigationActivity nav = library();
        added(nav, BorrowedbkFragment.class);
        drawer(nav, R.id.Timetable);
        nav.onBackPressed();
        shown(nav, HomeFragment.class).getView().findViewById(R.id.library).performClick();
        shown(nav, LibraryTabFragment.class);
        settle();
        // After leaving the library and opening it again from Home, the fragment tree must contain
        // a single BorrowedbkFragment, so pages from the earlier visit must not pile up.
        assertEquals(1, fragments(nav.getSupportFragmentManager()).stream().filter(page -> page instanceof BorrowedbkFragment).count());
    }

    @Test
    public void leavingTheLibraryBeforeItsPagesAnswerKeepsTheAppRunning() throws Exception {
        NavigationActivity nav = signIn("anita", "anita@123");
        // The library opens, its e-book tab is selected and the drawer switches to Timetable while
        // the server object's lock is held. Any server work that takes the same lock therefore
        // cannot answer before the screen is left.
        synchronized (server) {
            shown(nav, HomeFragment.class).getView().findViewById(R.id.library).performClick();
            shown(nav, LibraryTabFragment.class);
            ((TabLayout) nav.findViewById(R.id.library_tab_layout)).getTabAt(2).select();
            shadowIdle();
            drawer(nav, R.id.Timetable);
        }
        // The queue is private, so reflection reads AppController's requestQueue field and then
        // Volley's set of requests that are queued or in flight.
        Field queue = com.landario.mycampuz.AppController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> waiting = (Set<?>) current.get(queue.get(com.landario.mycampuz.AppController.getInstance()));
        waitFor("the library's answers", () -> {
            // Volley's worker threads change this set concurrently, so it is read under its own
            // lock. An empty set means every library response has been delivered after the screen
            // was left.
            synchronized (waiting) {
                return waiting.isEmpty();
            }
        });
        // Timetable must still be the shown fragment, so the late answers did not pull the library
        // back or crash the activity.
        shown(nav, TimeTableFrgment.class);
    }

    @Test
    public void aFailedLibraryRequestShowsItsMessage() {
        NavigationActivity nav = signIn("anita", "anita@123");
        server.stop();
        shown(nav, HomeFragment.class).getView().findViewById(R.id.library).performClick();
        View screen = shown(nav, LibraryTabFragment.class).getView();
        // With the server stopped, the tab container shows its generic error text instead of the
        // counters.
        waitFor("the error", () -> shows(screen, "Something is wrong try again..."));
        ((TabLayout) nav.findViewById(R.id.library_tab_layout)).getTabAt(2).select();
        // Both search pages must hide their loading spinner after the failure instead of spinning
        // forever.
        for (Class<? extends Fragment> page : java.util.Arrays.asList(Library_Schbooks_Fragment.class, E_bookFragment.class)) {
            View spinner = added(nav, page).getView().findViewById(R.id.rotateloadings);
            waitFor("the spinner to stop", () -> spinner.getVisibility() != View.VISIBLE);
        }
    }
}
