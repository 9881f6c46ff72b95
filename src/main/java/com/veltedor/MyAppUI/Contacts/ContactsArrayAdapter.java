/*
 * Builds a sectioned Android list in one of two shapes: departments with their contacts under
 * department-name headers, or members under headers keyed by the first character of their last
 * name. setViewMode switches shape and loads data, reusing cached departments or members when
 * present and fetching them through the managers otherwise. search filters the cached data of
 * whichever mode was active before searching, then rebuilds the flat ListItem rows. getView
 * renders those rows, and the SectionIndexer methods derive positions from the same filtered lists
 * and section arrays, so each rebuild refreshes rows and sections together.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContactsArrayAdapter extends ArrayAdapter<ContactsArrayAdapter.ListItem> implements SectionIndexer {
    /**
     * Static, so it is shared by every instance and reassigned by each constructor; getView
     * inflates all new rows with it.
     */
    private static LayoutInflater inflater = null;

    private ContactsFragment fragment;

    private List<Member> members = new ArrayList<>();
    private List<Department> departments = new ArrayList<>();
    /**
     * Departments currently shown. It points at departments itself when no filter applies, and
     * otherwise holds copy() results whose contacts fields the search has replaced.
     */
    private List<Department> filteredDepartments = new ArrayList<>();
    /**
     * Holds one name per filtered department, including departments with no contacts that get no
     * header row, so a section index matches an index into filteredDepartments.
     */
    private String[] departmentNames;
    private String[] memberLetters;
    /**
     * Keyed by a last name's first character, or "" when there is no last name.
     * getPositionForSection reads the group sizes.
     */
    private Map<String, List<Member>> groupedMembers;
    private int rightMargin;

    private ViewMode viewMode = ViewMode.Organization;
    /**
     * The last non-search mode. search filters its data, and the section methods pick their arrays
     * from it while searching.
     */
    private ViewMode preSearchViewMode = ViewMode.Organization;
    /**
     * Lower-cased last query. null means no search has run, so the next search("") is not skipped
     * as a repeat.
     */
    private String currentSearchString = null;
    private List<List<Contact>> searchResults = new ArrayList<>();

    ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * A same-value call does nothing. Entering Search runs search(""), which shows the unfiltered
     * data of the mode left behind.
     */
    void setViewMode(ViewMode value) {
        if (viewMode == value) {
            return;
        }
        if (viewMode != ViewMode.Search) {
            preSearchViewMode = viewMode;
        }
        viewMode = value;
        // Cleared so that a later search with the previous text still rebuilds the rows this
        // switch replaced.
        currentSearchString = null;
        if (viewMode == ViewMode.Search) {
            search("");
        } else if (viewMode == ViewMode.Organization) {
            updateContacts();
        } else if (viewMode == ViewMode.Members) {
            updateMembers();
        } else {
            search("");
        }
    }

    ContactsArrayAdapter(Context context, int textViewResourceId, ContactsFragment fragment) {
        super(context, textViewResourceId);
        this.fragment = fragment;
        // Overwrites the shared static inflater with one from this context before the first load.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateContacts();
    }

    void setExtraRightMargin(boolean value) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts 40dp to pixels, for example 80 px at density 2.0, or 0 when false. Rows pick it
        // up the next time getView binds them.
        rightMargin = value ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics) : 0;
    }

    /**
     * Cached departments are rebuilt without a request. Otherwise the organization, industries and
     * departments are requested in turn, each call made inside the previous callback, and only the
     * departments result is read here.
     */
    private void updateContacts() {
        if (!ApiUtilities.isCollectionNullOrEmpty(departments)) {
            updateAdapterWithDepartmentsList(departments, null);
        } else {
            OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
                @Override
                public void result(Organization result, ApiServiceErrorInfo errorInfo) {
                    IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                        @Override
                        public void result(List<Industry> results, ApiServiceErrorInfo errorInfo) {
                            OrganizationManager.getDepartments(new ApiServiceCollectionCallback<Department>() {
                                @Override
                                public void result(List<Department> results, ApiServiceErrorInfo errorInfo) {
                                    updateAdapterWithDepartmentsList(results, errorInfo);
                                }
                            });
                        }
                    });
                }
            }, null);
        }
    }

    /**
     * A null result becomes an empty list. errorInfo is not read, and any filter is dropped.
     */
    private void updateAdapterWithDepartmentsList(List<Department> results, ApiServiceErrorInfo errorInfo) {
        departments = (results == null ? new ArrayList<>() : results);
        filteredDepartments = departments;
        updateListForFilteredDepartments();
    }

    /**
     * Each department with contacts adds a header and one row per contact. For example, A(2
     * contacts), B(0) and C(1) give 5 rows: A's header, 2 contacts, C's header and 1 contact, with
     * sections [A, B, C].
     */
    private void updateListForFilteredDepartments() {
        List<String> departmentNames = new ArrayList<>();
        clear();
        for (Department department : filteredDepartments) {
            departmentNames.add(department.name);
            if (!ApiUtilities.isCollectionNullOrEmpty(department.contacts)) {
                add(new ListItem(department.name));
                for (Contact contact : department.contacts) {
                    add(new ListItem(contact, department));
                }
            }
        }

        fragment.dataLoaded();
        this.departmentNames = new String[filteredDepartments.size()];
        departmentNames.toArray(this.departmentNames);
        notifyDataSetChanged();
    }

    /**
     * Both callbacks passed to getMembers go to the same handler, so each call of either one
     * rebuilds the list.
     */
    private void updateMembers() {
        if (!ApiUtilities.isCollectionNullOrEmpty(members)) {
            updateAdapterWithMembersList(members, null);
        } else {
            OrganizationManager.getMembers(new ApiServiceCollectionCallback<Member>() {
                @Override
                public void result(List<Member> results, ApiServiceErrorInfo errorInfo) {
                    updateAdapterWithMembersList(results, errorInfo);
                }
            }, new ApiServiceCollectionCallback<Member>() {
                @Override
                public void result(List<Member> results, ApiServiceErrorInfo errorInfo) {
                    updateAdapterWithMembersList(results, errorInfo);
                }
            });
        }
    }

    private void updateAdapterWithMembersList(List<Member> results, ApiServiceErrorInfo errorInfo) {
        // An error discards even non-null results. The cache is then empty, so the next
        // updateMembers requests the members again.
        if (results == null || errorInfo != null) {
            results = new ArrayList<>();
        }
        members = results;
        updateListByGroupingMembers(results);
    }

    /**
     * The parameter shadows the members field, so search can pass a filtered subset without
     * replacing the cache.
     */
    private void updateListByGroupingMembers(List<Member> members) {
        List<String> memberLetters;

        groupedMembers = CollectionUtilities.groupBy(members, new CollectionUtilities.GroupByKeyPredicate<String, Member>() {
            @Override
            public String getKey(Member member) {
                if (ApiUtilities.isStringNullOrEmpty(member.lastName)) {
                    return "";
                } else {
                    return String.valueOf(member.lastName.charAt(0));
                }
            }
        });

        clear();

        memberLetters = new ArrayList<>(groupedMembers.keySet());
        // Keys are sorted with String.compareTo, which is case-sensitive: "" comes first and upper
        // case precedes lower case, so Smith, adams and Brown give "B", "S", "a".
        Collections.sort(memberLetters);

        for (String letter : memberLetters) {
            add(new ListItem(letter));
            for (Member member : groupedMembers.get(letter)) {
                add(new ListItem(member));
            }
        }

        this.memberLetters = new String[memberLetters.size()];
        memberLetters.toArray(this.memberLetters);
        fragment.dataLoaded();
        notifyDataSetChanged();
    }

    /**
     * searchText must be non-null. Queries that differ only in case count as repeats and are
     * skipped. The data searched depends on preSearchViewMode, not viewMode.
     */
    void search(final String searchText) {
        final String lowerText = searchText.toLowerCase();
        if (lowerText.equals(currentSearchString)) {
            return;
        }
        currentSearchString = lowerText;

        if (preSearchViewMode == ViewMode.Organization) {
            // An empty query restores the full department list without copying.
            if (ApiUtilities.isStringNullOrEmpty(searchText)) {
                filteredDepartments = departments;
                updateListForFilteredDepartments();
                return;
            }
            // Filtering assigns contacts on the elements returned by copy(), not on the cached
            // departments.
            filteredDepartments = new ArrayList<>();
            for (Department department : departments) {
                filteredDepartments.add(department.copy());
            }
            // A department whose name matches keeps all its contacts. Otherwise only contacts
            // whose full name or title contains the text remain.
            for (Department department : filteredDepartments) {
                if (!department.name.toLowerCase().contains(lowerText)) {
                    department.contacts = CollectionUtilities.where(department.contacts,
                            contact -> (contact.fullName().toLowerCase().contains(lowerText)
                                    || contact.title.toLowerCase().contains(lowerText)));
                }
            }
            // For the query "ann", "Annex" stays whole, "Sales" with Anna and Bob keeps only Anna,
            // and "IT" with only Bob is removed.
            filteredDepartments = CollectionUtilities.where(filteredDepartments,
                    department -> (department.name.toLowerCase().contains(lowerText)
                            || !department.contacts.isEmpty()));
            updateListForFilteredDepartments();
        } else {
            if (ApiUtilities.isStringNullOrEmpty(searchText)) {
                updateListByGroupingMembers(members);
                return;
            }
            // A member matches on first name, last name, title, company name, or the name of any
            // industry resolved from its industry ids. No matches give no rows and no sections.
            updateListByGroupingMembers(CollectionUtilities.where(members, new CollectionUtilities.Predicate<Member>() {
                @Override
                public boolean evaluate(Member member) {
                    return ((member.firstName != null && member.firstName.toLowerCase().contains(lowerText))
                            || (member.lastName != null && member.lastName.toLowerCase().contains(lowerText))
                            || (member.professionalInfo != null
                                && ((member.professionalInfo.title != null && member.professionalInfo.title.toLowerCase().contains(lowerText))
                                   || (member.professionalInfo.companyName != null && member.professionalInfo.companyName.toLowerCase().contains(lowerText))
                                   || (CollectionUtilities.first(IndustriesManager.getIndustriesForIds(member.professionalInfo.industryIds),
                                               new CollectionUtilities.Predicate<Industry>() {
                                       @Override
                                       public boolean evaluate(Industry industry) {
                                           return industry.name.toLowerCase().contains(lowerText);
                                       }
                                   }) != null))));
                }
            }));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ListItem type constants 0 to 2 double as view types and fit the count of 3 returned
        // below.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * convertView is reused only when its class fits the row. Member and contact rows share one
     * class, so they recycle each other, and each configCell overload resets the fields that the
     * other sets.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ListItem.ITEM_TYPE_HEADER:
                SimpleListHeader headerView = (convertView instanceof SimpleListHeader ? (SimpleListHeader) convertView
                        : (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false));

                headerView.configCell(getItem(position).title);
                return headerView;
            case ListItem.ITEM_TYPE_ITEM_MEMBER:
                ContactsContactListItem memberView = (convertView instanceof ContactsContactListItem ? (ContactsContactListItem) convertView
                        : (ContactsContactListItem) inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false));

                memberView.configCell(getItem(position).member, rightMargin);
                return memberView;
            case ListItem.ITEM_TYPE_ITEM_CONTACT:
                ContactsContactListItem contactView = (convertView instanceof ContactsContactListItem ? (ContactsContactListItem) convertView
                        : (ContactsContactListItem) inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false));

                ListItem listItem = getItem(position);
                contactView.configCell(listItem.contact, listItem.department, rightMargin);
                return contactView;
            default:
                return null;
        }
    }

    enum ViewMode {
        Organization,
        Members,
        Search
    }

    @Override
    public Object[] getSections() {
        // Organization mode and a search begun there use department names. Members mode and a
        // search begun there return the member letters.
        if (viewMode == ViewMode.Organization || (viewMode == ViewMode.Search && preSearchViewMode == ViewMode.Organization)) {
            return departmentNames;
        } else {
            return memberLetters;
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // This returns the header row of the section. With A(2), B(0), C(1), section 2 gives 3
        // from A and 0 from B, so it returns 3, the position of C's header.
        if (viewMode == ViewMode.Organization || (viewMode == ViewMode.Search && preSearchViewMode == ViewMode.Organization)) {
            int index = 0;
            // Walks the shown departments in list order up to the section's own. A department
            // with no contacts has no header and no rows.
            for (Department department : filteredDepartments.subList(0, sectionIndex)) {
                if (!ApiUtilities.isCollectionNullOrEmpty(department.contacts)) {
                    index += department.contacts.size() + 1;
                }
            }
            return index;
        } else {
            // The letters are sorted and unique, so the loop adds each group's size plus its
            // header until it reaches this letter. With "B"(2) and "S"(1), section "S" gives 3.
            String sectionName = memberLetters[sectionIndex];
            int index = 0;
            for (String letter : memberLetters) {
                if (letter.compareTo(sectionName) >= 0) {
                    break;
                }
                index += groupedMembers.get(letter).size() + 1;
            }
            return index;
        }
    }

    @Override
    public int getSectionForPosition(int itemPosition) {
        // Reports the first section for every position.
        return 0;
    }

    /**
     * One list row. type selects which fields are set, and the rest stay null: header rows carry
     * title, member rows carry member, and contact rows carry contact and department.
     */
    class ListItem {
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM_MEMBER = 1;
        static final int ITEM_TYPE_ITEM_CONTACT = 2;

        public int type;
        public String title;

        public Contact contact;
        public Member member;
        public Department department;

        ListItem(String title) {
            type = ITEM_TYPE_HEADER;
            this.title = title;
        }

        ListItem(Member member) {
            type = ITEM_TYPE_ITEM_MEMBER;
            this.member = member;
        }

        ListItem(Contact contact, Department department) {
            type = ITEM_TYPE_ITEM_CONTACT;
            this.contact = contact;
            this.department = department;
        }
    }
}
