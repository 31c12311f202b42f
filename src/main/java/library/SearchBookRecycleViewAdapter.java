/*
 * Shows book search results in a RecyclerView and narrows them by typed text. The constructor
 * copies the caller's list into a snapshot that the filter searches. publishResults empties the
 * caller's list in place, refills it with the matches and redraws. Each row inflates
 * fragment_searchbk, and a holder caches the text views that onBindViewHolder fills from the book
 * at that position.
 */
package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.mycampuz.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBookRecycleViewAdapter extends RecyclerView.Adapter<SearchBookRecycleViewAdapter.MyViewHolders> implements Filterable {

    private final Context mContext;
    private final List<SearchBookList> mData;
    /**
     * Static, so one snapshot is shared by every instance; each new adapter overwrites it, and any
     * older adapter's filter then searches the newer list.
     */
    private static List<SearchBookList> SearchListall;

    public SearchBookRecycleViewAdapter(Context mContext, List<SearchBookList> mData) {
        this.mContext = mContext;
        // Kept by reference, not copied, so the list the caller passed in changes each time a
        // filter result is published.
        this.mData = mData;
        // The copy is taken before any filtering, so rows dropped from mData can come back later;
        // items added to the caller's list after this point are not in it.
        this.SearchListall = new ArrayList<>(mData);
    }


    @Override
    public MyViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The RecyclerView attaches the row itself, so it is not attached here; the parent only
        // supplies layout params.
        layout = inflater.inflate(R.layout.fragment_searchbk, parent, false);
        MyViewHolders viewHolder = new MyViewHolders(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolders holder, final int position) {

        final SearchBookList sB = mData.get(position);
        holder.title.setText(sB.getTitle());
        holder.author.setText(sB.getAuthor());
        holder.edition.setText(sB.getEdition());
        holder.accno.setText(sB.getAccno());
        // String concatenation turns a null status into " null" instead of leaving the view empty.
        holder.bkstatus.setText(" "+sB.getBkstatus());
    }

    @Override
    public int getItemCount() {

        // Counts the currently filtered list, not the snapshot, so the row count follows the last
        // published filter.
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults touches mData.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SearchBookList> filteredList = new ArrayList<>();
            // An empty query brings back every row from the snapshot.
            if (constraint.toString().isEmpty()) {
                filteredList.addAll(SearchListall);
            } else {
                for (SearchBookList sbc : SearchListall) {
                    // Both sides are lowercased, so the query "CALC" becomes "calc" and matches
                    // "Calculus Anon".
                    if (sbc.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredList.add(sbc);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mData.clear();
            // The cast holds because performFiltering always stores a list of SearchBookList in
            // values.
            mData.addAll((List<SearchBookList>) results.values);
            notifyDataSetChanged();
        }
    };

    public class MyViewHolders extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;

        TextView title,author,edition,accno,bkstatus,bkid,pubyr,pages,titlesub,img,titlename,titlesubname;

        public MyViewHolders(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.titleID_tv);
            author = (TextView) itemView.findViewById(R.id.autherId_tv);
            edition = (TextView) itemView.findViewById(R.id.editionId_tv);
            accno = (TextView) itemView.findViewById(R.id.accnumberId_tv);
            bkstatus = (TextView) itemView.findViewById(R.id.bookstatusId_tv);

        }
    }
}
