package library;

import androidx.fragment.app.Fragment;

/**
 * The library's "Borrowed" tab.
 */
public class BorrowedbkFragment extends Fragment {
}
