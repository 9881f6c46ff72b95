/*
 * Flattens a list of sponsor categories into one scrolling list in which each category gives a
 * header row followed by one row per sponsor. updateData rebuilds the rows, and each ListItem
 * reports one of three view types: header, detailed sponsor, or plain sponsor, chosen by the
 * category's canDisplayDetailedInfo flag. getView then reuses or inflates the row class that
 * matches that type and configures it. The static inflater is set by the constructor and is shared
 * by every instance.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.List;

public class SponsorsArrayAdapter extends ArrayAdapter<SponsorsArrayAdapter.ListItem> {

    /**
     * Static, so each new adapter overwrites it with an inflater from its own context.
     */
    private static LayoutInflater inflater;

    SponsorsArrayAdapter (Context context, int resourceId) {
        super (context, resourceId);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<SponsorCategory> listCategories) {
        // Clearing first makes repeated calls replace the rows instead of appending to them. Null
        // or empty input leaves the adapter empty.
        clear();
        if (listCategories == null || listCategories.size() == 0)
            return;

        // Example: category A with two sponsors and category B with one sponsor give five rows: A
        // header, A1, A2, B header, B1.
        for (SponsorCategory category : listCategories) {
            add(new ListItem(category));
            // Each category's sponsors list must be non-null, or this loop throws.
            for (Sponsor sponsor : category.sponsors)
                add(new ListItem(category, sponsor));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three VIEW_TYPE values 0 to 2, because the list recycles views per type
        // index and requires each type to be below this count.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == ListItem.VIEW_TYPE_HEADER) { // section header

            SimpleListHeader header = null;

            // A recycled view is reused only if it is already a header. Any other view is
            // discarded and a new header is inflated.
            if (convertView instanceof SimpleListHeader) {
                header = (SimpleListHeader) convertView;
            } else {
                header = (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
            }

            header.configCell(getItem(position).sponsorCategory.name);

            return header;
        } else { // item

            if (getItemViewType(position) == ListItem.VIEW_TYPE_DETAIL_ITEM) {
                SponsorsDetailListItem cell = null;

                // The same reuse-or-inflate rule applies to each sponsor row class, so a detail
                // cell is never configured as a plain cell.
                if (convertView instanceof SponsorsDetailListItem) {
                    cell = (SponsorsDetailListItem) convertView;
                } else {
                    cell = (SponsorsDetailListItem) inflater.inflate(R.layout.fragment_sponsors_detail_list_item, parent, false);
                }

                cell.configCell(getItem(position).sponsor);

                return cell;
            } else {
                SponsorsNonDetailListItem cell = null;

                if (convertView instanceof SponsorsNonDetailListItem) {
                    cell = (SponsorsNonDetailListItem) convertView;
                } else {
                    cell = (SponsorsNonDetailListItem) inflater.inflate(R.layout.fragment_sponsors_non_detail_list_item, parent, false);
                }

                cell.configCell(getItem(position).sponsor);

                return cell;
            }

        }
    }

    class ListItem {

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_DETAIL_ITEM = 1;
        static final int VIEW_TYPE_NON_DETAIL_ITEM = 2;

        /**
         * ITEM_TYPE only separates headers from sponsors. getViewType further splits sponsors into
         * the two VIEW_TYPE row styles.
         */
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM = 1;

        public String title;
        public SponsorCategory sponsorCategory;
        public Sponsor sponsor;
        /**
         * Defaults to a header. Only the two-argument constructor switches an item to a sponsor
         * row.
         */
        public int type = ITEM_TYPE_HEADER;

        ListItem(SponsorCategory sponsorCategory) {
            this.sponsorCategory = sponsorCategory;
        }

        ListItem(SponsorCategory sponsorCategory, Sponsor sponsor) {
            this.type = ITEM_TYPE_ITEM;
            this.sponsorCategory = sponsorCategory;
            this.sponsor = sponsor;
        }

        /**
         * Example: a sponsor item in a category whose canDisplayDetailedInfo is false returns 2,
         * so the list uses the non-detail layout. A header always returns 0, whatever its category
         * says.
         */
        int getViewType() {
            if (type == ITEM_TYPE_HEADER)
                return VIEW_TYPE_HEADER;
            if (sponsorCategory.canDisplayDetailedInfo)
                return VIEW_TYPE_DETAIL_ITEM;
            return VIEW_TYPE_NON_DETAIL_ITEM;
        }
    }
}
