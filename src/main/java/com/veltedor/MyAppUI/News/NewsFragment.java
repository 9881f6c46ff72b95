/*
 * Shows the news tab: a paged, pull-to-refresh list of news and event items, a toolbar with a
 * notification bell and social media links, and detail screens pushed over the list. Feed pages
 * come from NewsEventsManager.getFeed. The first page loads when the view is created and again on
 * refresh, and the scroll listener asks for the next page near the end of the list, with
 * isNextPageLoading holding off further scroll-triggered loads while one is pending. Notifications
 * and the organization's social accounts are fetched after setupToolbar, because their callbacks
 * write to the menu items it looks up. Row taps and link taps meet in onItemClicked and
 * onLinkClicked, and Back pops the fragment tagged "detailFragment" and resumes the video that was
 * paused when it opened.
 */
package com.veltedor.MyAppUI.News;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.SocialMediaAccount;
import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Events.EventDetailFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class NewsFragment extends TabBarFragment implements IClickableLinkHandler {
    /**
     * Made visible for each load and hidden once rows are shown; it stays up with the "no news"
     * text when a load fails or leaves the adapter empty.
     */
    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView newsListView;
    private NewsArrayAdapter adapter;

    /**
     * Public so each NewsView can pass it to its video view, and so it can be handed to detail
     * fragments.
     */
    public FrameLayout fullScreenViewContainer;

    private MenuItem facebookItem;
    private MenuItem instagramItem;
    private MenuItem twitterItem;
    /**
     * Filled in by setupSocialMediaButtons from the organization's accounts; they stay null until
     * that result arrives, and the toolbar handler passes them to openUrl as they are.
     */
    private String facebookUrl;
    private String instagramUrl;
    private String twitterUrl;

    /**
     * True from the moment a page request is sent until its callback runs, so the scroll listener
     * does not start a second request for the same page.
     */
    private boolean isNextPageLoading = false;

    private MenuItem notificationItem;
    /**
     * Set by showNotificationsList; the next successful notifications result opens the list
     * instead of updating the bell badge.
     */
    private Boolean goToNotificationsList = false;
    /**
     * Null until the first successful notifications fetch; a failed fetch keeps the previous list.
     */
    private List<Notification> notifications;

    /**
     * Last values seen by onScroll, used to skip repeated callbacks for an unchanged position.
     * Reset to -1 on a first-page load so that the next onScroll never counts as unchanged.
     */
    private int previousListItemCount = -1;
    private int previousFirstVisibleItem = -1;

    /**
     * Set when a link inside an item was tapped, so the item click that follows does not also open
     * a detail screen. Cleared by that item click, or on Back.
     */
    private boolean linkActive = false;
    /**
     * The row whose video was stopped when a detail screen opened, so Back can restore that same
     * row's video.
     */
    private NewsView newsViewDisplayed;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        fullScreenViewContainer = view.findViewById(R.id.fullScreenViewContainer);
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);
        newsListView = view.findViewById(R.id.newsListView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh repeats all three loads; the refresh spinner is cleared only by the
        // first-page callback, on success and on failure alike.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadFirstPageNewsEvents();
                updateNotifications();
                setupSocialMediaButtons();
            }
        });

        // Starts with an empty list; the adapter also receives this fragment, which implements
        // IClickableLinkHandler.
        adapter = new NewsArrayAdapter(getContext(), 0, new ArrayList<>(), this);
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(itemClickListener);
        newsListView.setOnScrollListener(scrollListener);

        statusTextView.setText(getResources().getString(R.string.loading_news));

        // Starts before the toolbar exists; this callback updates the list and status views, and
        // showHelpOverlay defers its own work to a later pass.
        loadFirstPageNewsEvents();

        applyTheme();

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the next two calls, because their callbacks set icons and visibility on
        // the menu items that setupToolbar looks up.
        setupToolbar();
        updateNotifications();
        setupSocialMediaButtons();
    }

    private void setupToolbar() {
        // Returns true for the four handled items and false for any other item, so that item is
        // not consumed here.
        ToolbarUtilities.configureToolbar(requireActivity(), "News", R.menu.news_menu, item -> {
        if (item.getItemId() == R.id.menu_instagram)
        {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Instagram.getValue());
            openUrl(instagramUrl);
            return true;
        }
        else if (item.getItemId() == R.id.menu_facebook)
        {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Facebook.getValue());
            openUrl(facebookUrl);
            return true;
        }
        else if (item.getItemId() == R.id.menu_twitter)
        {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.Twitter.getValue());
            openUrl(twitterUrl);
            return true;
        }
        else if (item.getItemId() == R.id.menu_notifications)
        {
            // Until a fetch has succeeded there is no list to show, so the tap is consumed and
            // nothing opens.
            if (notifications == null) return true;

            StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.NotificationList.getValue());
            navigateToNotificationsList();
            return true;
        }
        return false;
    });
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();

        // Looked up after configureToolbar has loaded R.menu.news_menu into the activity's
        // toolbar; the async callbacks below reach the menu through these references.
        notificationItem = menu.findItem(R.id.menu_notifications);
        facebookItem = menu.findItem(R.id.menu_facebook);
        instagramItem = menu.findItem(R.id.menu_instagram);
        twitterItem = menu.findItem(R.id.menu_twitter);
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;

        statusTextView.setTextColor(theme.darkTextColor);
        // MULTIPLY tints the spinner drawable with the theme's accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    // Support removing detail fragments when the hardware Back button is pressed
    @Override
    public boolean onBackPressed() {

        linkActive = false;
        super.onBackPressed();

        // With no detail fragment present this returns false, so the press is not treated as
        // handled here.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("detailFragment");

        if (f == null) {
            return false;
        }
        // Resumes the video that onItemClicked stopped before the detail screen covered the row.
        if (newsViewDisplayed != null) {
            newsViewDisplayed.restoreVideo();
        }

        fm.popBackStack();
        return true;
    }

    /*************************
     * Begin Utility Methods *
     *************************/

    private void openUrl(String urlString)
    {
        // URLs that OrganizationManager marks as out of app go to an external launcher. Others
        // open in a WebFragment added over the news container, with its toString as both tag and
        // back stack name, so Back can pop it.
        if(OrganizationManager.isUrlOutOfApp(urlString)){
            LauncherUtilities.openUrl(getActivity(),urlString);
        }else {
            WebFragment fragment = new WebFragment();
            fragment.urlString = urlString;

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.news_fragment_container, fragment, fragment.toString())
                    .addToBackStack(fragment.toString())
                    .commit();
        }
    }

    /**************************
     * Begin Service Requests *
     **************************/

    private void loadFirstPageNewsEvents() {
        // The flag is set before the request so that scrolling during the load cannot start a next
        // page. Resetting the previous scroll values makes the first onScroll on the new list
        // evaluate again.
        isNextPageLoading = true;
        previousListItemCount = -1;
        previousFirstVisibleItem = -1;

        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Go get the news and events for the current news view
        NewsEventsManager.getFeed(0,
                null,new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> result, ApiServiceErrorInfo errorInfo) {
                handleLoadedNewsEvents(result, errorInfo);
                showHelpOverlay();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadNextPageNewsEvents() {
        isNextPageLoading = true;
        // Only the status text changes; the list already shown stays visible while the next page
        // loads.
        statusTextView.setText(getResources().getString(R.string.loading_more_news));

        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Go get the next page of news and events for the current news view
        NewsEventsManager.getFeed(-1,
                null, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> result, ApiServiceErrorInfo errorInfo) {
                // A failed next page leaves the pages already shown; only the loading status goes.
                if (errorInfo != null) {
                    isNextPageLoading = false;
                    statusView.setVisibility(View.INVISIBLE);
                    return;
                }
                handleLoadedNewsEvents(result, errorInfo);
            }
        });
    }

    private void handleLoadedNewsEvents(List<NewsEvent> newsEvents, ApiServiceErrorInfo errorInfo) {
        // Cleared before the adapter update, so a scroll event caused by the new rows may request
        // the following page.
        isNextPageLoading = false;
        adapter.updateData(newsEvents);

        progressBar.setVisibility(View.INVISIBLE);

        // An error and an empty adapter are treated alike. statusView was made visible before the
        // request and stays so, with the spinner hidden and the "no news" text shown in place of
        // the list.
        if (errorInfo != null || adapter.getCount() == 0 ) {
            statusTextView.setText(getResources().getString(R.string.no_news_items));
            newsListView.setVisibility(View.INVISIBLE);
        } else {
            statusView.setVisibility(View.INVISIBLE);
            newsListView.setVisibility(View.VISIBLE);
        }
    }
    private void updateNotifications()
    {
        // Requests the 10 most recent notifications. On error it returns early, so the icon and
        // the stored list stay as they were.
        PushNotificationService.getRecentNotifications(10, false, new ApiServiceCollectionCallback<Notification>() {
            @Override
            public void result(List<Notification> result, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) return;

                notifications = result;

                // The flag from showNotificationsList is used once. The list opens with the data
                // just fetched, and the new-notification badge count is skipped.
                if (goToNotificationsList)
                {
                    goToNotificationsList = false;
                    notificationItem.setIcon(R.drawable.bell);
                    navigateToNotificationsList();
                    return;
                }

                // Counts only notifications dated after the last time the list was viewed.
                // Example: viewed at 12:00 with notifications at 9:00, 13:00 and 15:00 gives 2, so
                // the bell gets the star; 0 gives the plain bell.
                final Date previousDate = LocalCacheManager.getNotificationViewedDate();
                int newNotificationsCount = CollectionUtilities.count(notifications, new CollectionUtilities.Predicate<Notification>() {

                    @Override
                    public boolean evaluate(Notification notification) {
                        return notification.date.after(previousDate);
                    }
                });

                notificationItem.setIcon(newNotificationsCount == 0 ? R.drawable.bell : R.drawable.bell_with_star);
            }
        });
    }

    private void setupSocialMediaButtons() {
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization result, ApiServiceErrorInfo errorInfo) {
                // On error or with no account list, the menu items keep their visibility. Otherwise
                // all are hidden, then only the types present are shown.
                if (errorInfo != null || result.socialMediaAccounts == null) return;

                // Hiding all three first removes items whose accounts are no longer listed. If one
                // type appears twice, the later account's visibility and URL win.
                facebookItem.setVisible(false);
                instagramItem.setVisible(false);
                twitterItem.setVisible(false);

                for (SocialMediaAccount account: result.socialMediaAccounts) {

                    if (account.accountType == SocialMediaAccount.SocialMediaAccountType.Facebook) {
                        facebookItem.setVisible(true);
                        facebookUrl = account.accountInfo;
                    }

                    if (account.accountType == SocialMediaAccount.SocialMediaAccountType.Instagram) {
                        instagramItem.setVisible(true);
                        instagramUrl = account.accountInfo;
                    }

                    if (account.accountType == SocialMediaAccount.SocialMediaAccountType.Twitter) {
                        twitterItem.setVisible(true);

                        final String twitterBaseUrl = "https://twitter.com/";
                        twitterUrl = twitterBaseUrl + account.accountInfo;
                    }
                }
            }
        }, null);
    }

    private void showHelpOverlay()
    {
        // When overlays are disabled, nothing is scheduled.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) return;

        // post runs the block on a later pass of the main thread, after the current feed callback
        // returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The fragment may have been detached by then, so it stops when there is no
                // activity.
                final FragmentActivity activity = getActivity();
                if (activity == null) return;

                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "NewsFragment");

                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_news), String.format(getString(R.string.overlay_text_news_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_events), getString(R.string.overlay_text_events_tab)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_photos),  String.format(getString(R.string.overlay_text_photos_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_contacts), String.format(getString(R.string.overlay_text_contacts_tab), AppContext.organizationType)));
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, activity.findViewById(R.id.navigation_more), getString(R.string.overlay_text_more_tab)));

                sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(),
                        getActivity().findViewById(R.id.menu_notifications),
                        getString(R.string.overlay_text_news_notifications)));

                // The row step is added only when the list has at least one child view, and it
                // points at the first child's mainText.
                if (newsListView.getChildCount() > 0) {
                    sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(activity,
                            newsListView.getChildAt(0).findViewById(R.id.mainText),
                            getString(R.string.overlay_text_tap_to_open_details)));
                }
                sequence.start();
            }
        });
    }

    public void showNotificationsList()
    {
        // Opens nothing by itself. The list opens when the next notifications fetch succeeds,
        // which in this class happens on view creation and on pull to refresh.
        goToNotificationsList = true;
    }

    private void navigateToNotificationsList() {
        // Hands the current list to the new fragment and records the viewed date, so the next
        // updateNotifications counts only notifications newer than this moment.
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.notifications = notifications;

        LocalCacheManager.setNotificationsViewed();
        notificationItem.setIcon(R.drawable.bell);

        getFragmentManager().beginTransaction()
                .add(R.id.news_fragment_container, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString())
                .commit();
    }

    @Override
    public void onLinkClicked(String urlString) {
        // The flag is set before opening the URL, so the row click that may follow this touch is
        // dropped in onItemClicked.
        linkActive = true;
        openUrl(urlString);
    }

    public void onItemClicked(View view) {
        // A link tap already handled this touch; the flag holds for this one item click.
        if (linkActive) {
            linkActive = false;
            return;
        }

        Fragment fragment = null;
        // Cleared so that Back does not restore the video of a row opened earlier when this tap
        // opens no NewsView detail.
        newsViewDisplayed = null;

        // A tweet opens only when it has a source URI; no fragment is pushed for it.
        if (view instanceof NewsTwitterView) {
            NewsEvent tweet = ((NewsTwitterView)view).newsEvent;
            if (tweet.sourceURI != null) {
                LauncherUtilities.openUrl(getActivity(), Uri.parse(tweet.sourceURI));
            }
        }

        if (view instanceof NewsInstagramView) {
            NewsEvent post = ((NewsInstagramView)view).newsEvent;
            LauncherUtilities.openUrl(getActivity(), Uri.parse("http://instagram.com/p/" + post.socialMediaId + "/"));
        }

        if (view instanceof NewsView) {
            NewsView newsView = (NewsView)view;
            newsViewDisplayed = newsView;
            // Video playback stops before the detail screen covers the row, and onBackPressed
            // restores it.
            newsViewDisplayed.stopVideoPlayback();

            NewsEvent newsEvent = newsView.newsEvent;

            // News items get a news detail and log NewsItemViewed. Every other feed type is shown
            // as an event built from the same NewsEvent and logs EventViewed.
            if (newsEvent.newsFeedType == NewsEvent.NewsEventType.News) {
                NewsDetailFragment newsFragment = NewsDetailFragment.newInstance(newsEvent, fullScreenViewContainer);
                StatisticsManager.logEvent(StatisticsManager.ActionType.NewsItemViewed, newsEvent.id);
                fragment = newsFragment;
            } else {
                EventDetailFragment eventFragment = EventDetailFragment.newInstance(new Event(newsEvent), null, fullScreenViewContainer);
                eventFragment.event = new Event(newsEvent);
                eventFragment.fullScreenViewContainer = fullScreenViewContainer;
                StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, newsEvent.id);
                fragment = eventFragment;
            }
        }

        if (fragment != null) {
            // The "detailFragment" tag is what onBackPressed searches for, while the back stack
            // entry is named by the fragment's toString.
            getFragmentManager().beginTransaction()
                .add(R.id.news_fragment_container, fragment, "detailFragment")
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString())
                .commit();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View selectedView, int pos, long id) {
            onItemClicked(selectedView);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // onScroll fires many times for an unchanged position, so identical first-item and
            // total values are ignored.
            Boolean sameScroll = previousListItemCount == totalItemCount &&
                    previousFirstVisibleItem == firstVisibleItem;

            if (sameScroll) return;

            previousFirstVisibleItem = firstVisibleItem;
            previousListItemCount = totalItemCount;

            // Loads when at most 3 rows remain below the view, the last row in view included.
            // Example: first 5, visible 4, total 12 gives 10 > 9, so it loads. With total 20,
            // 10 > 17 fails. An empty list loads nothing.
            int currentLastItem = firstVisibleItem + visibleItemCount + 1;
            boolean lastItem = currentLastItem>totalItemCount-3 && totalItemCount>0;

            if (!isNextPageLoading && lastItem) {
                loadNextPageNewsEvents();
            }
        }
    };
}
