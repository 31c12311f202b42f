/*
 * Lists PDF search results and opens the one that is tapped in Pdfviewer_Activity. The constructor
 * snapshots the list and reads a base URL from the "loginSaved" preferences. Each row's click
 * handler joins that base with the item's document path and sends it as the "docpath" extra.
 * Filtering searches the snapshot, then clears and refills the caller's list and redraws.
 */
package library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.mycampuz.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchPdfRecycleViewAdapter extends RecyclerView.Adapter<SearchPdfRecycleViewAdapter.MyViewEHolder> implements Filterable {

    private final Context mContext;
    private final List<SearchPDFList> mData;
    /**
     * A per-instance snapshot, unlike the book adapter's static one, so two PDF adapters filter
     * independently of each other.
     */
    private final List<SearchPDFList> SearchPdfall;
    String pdfurl;
    public SearchPdfRecycleViewAdapter(Context mContext, List<SearchPDFList> mData) {
        this.mContext = mContext;
        // Held by reference; publishResults clears and refills this same list object.
        this.mData = mData;
        this.SearchPdfall = new ArrayList<>(mData);
        SharedPreferences prefs = mContext.getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Read once at construction, so a later change to the stored value is not seen; if the key
        // is missing, pdfurl is null and the extra starts with "null".
        pdfurl = prefs.getString("payserurl", null);


    }


    @Override
    public MyViewEHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The RecyclerView attaches the row itself, so the inflated view is not attached to parent
        // here.
        layout = inflater.inflate(R.layout.fragment_searchpdf_row, parent, false);
        MyViewEHolder viewHolder = new MyViewEHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewEHolder holder, final int position) {

        final SearchPDFList sPlist = mData.get(position);
        holder.title.setText(sPlist.getTitle());
        holder.pages.setText(sPlist.getPages());


        // A new listener is set on every bind, so a recycled holder always opens the document of
        // the item it was last bound to.
        holder.pdf_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the activity from the clicked view's context rather than the stored
                // mContext.
                Intent intent = new Intent(v.getContext(),Pdfviewer_Activity.class);
                // The base and the path are joined with no separator, so base B and path P give
                // exactly B followed by P.
                intent.putExtra("docpath",pdfurl+sPlist.getDocpath());
                v.getContext().startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {

        // Reflects the filtered list, not the full snapshot.
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }


    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SearchPDFList> filteredList = new ArrayList<>();
            // An empty query restores every PDF row from the snapshot.
            if (constraint.toString().isEmpty()) {
                filteredList.addAll(SearchPdfall);
            } else {
                for (SearchPDFList sbc : SearchPdfall) {
                    // The match is a case-insensitive substring test against whatever
                    // SearchPDFList.toString returns.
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
            // The cast holds because performFiltering always stores an ArrayList of SearchPDFList.
            mData.addAll((Collection<? extends SearchPDFList>) results.values);
            notifyDataSetChanged();
        }
    };

    public class MyViewEHolder extends RecyclerView.ViewHolder {

        TextView title,author,pages,pdf_click;

        public MyViewEHolder(View itemView) {
            super(itemView);


            title=(TextView) itemView.findViewById(R.id.e_title_tv);
            pages=(TextView) itemView.findViewById(R.id.e_pages_tv);
            // This text view is the tap target that onBindViewHolder wires to open the viewer.
            pdf_click=(TextView) itemView.findViewById(R.id.pdfviewer);

        }
    }
}
