/*
 * Shows one day's games, or one team's month, as a RecyclerView whose rows all come from the
 * single field items: headers, games, bye rows, a team banner and ad slots. updateSchedule reads
 * the active filters and currentDate, asks GameListViewModel for games and hands them to an
 * updateAdapterFor… builder, which groups and sorts them and passes the list to finalizeItems for
 * spacing, banner and ad placement. ListAdapter and the sticky header handler both read items
 * directly, so every change to it is followed by a notify call. onViewCreated must set
 * currentDate, weekTitle and layoutManager before the observers, toolbar arrows, back stack
 * listener and timer it registers can re-enter this path.
 */
package com.selterex.app.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.selterex.app.SportsApp
import com.selterex.app.ads.AdsListener
import com.selterex.app.ads.Native
import com.selterex.app.ads.NativeAdManager
import com.selterex.app.extensions.gamesForFilterWeek
import com.selterex.app.extensions.gamesForFilters
import com.selterex.app.extensions.setThrottledClickListener
import com.selterex.app.global.Globals
import com.selterex.app.model.GameFilter
import com.selterex.app.model.GameFilterType
import com.selterex.app.model.Settings
import com.selterex.app.model.data.AlarmViewModel
import com.selterex.app.model.data.GameFilterViewModel
import com.selterex.app.prefs.UserPrefs
import com.selterex.app.ui.activities.GameActivity
import com.selterex.app.ui.activities.TeamListActivity
import com.selterex.app.ui.decorators.MarginTopBottomDecoration
import com.selterex.app.ui.global.TeamNotificationBannerView
import com.selterex.app.ui.views.ByeTeamsView
import com.selterex.app.ui.views.GameSectionView
import com.selterex.app.ui.views.GameView
import com.selterex.app.ui.views.TeamByeView
import com.selterex.app.ui.views.ad.BannerAdView
import com.selterex.app.utils.AlarmIcons
import com.selterex.app.utils.DensityUtils
import com.selterex.app.utils.NetworkUtils
import com.selterex.library.base.extensions.setRelativeSize
import com.selterex.library.base.extensions.setRelativeSize as setRelativeSizeFrom
import com.selterex.library.base.extensions.toHeaderText
import com.selterex.library.base.extensions.toTitleText
import com.selterex.library.base.model.CollegeDivision
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.GameItem
import com.selterex.library.base.model.League
import com.selterex.library.base.model.Poll
import com.selterex.library.base.model.Team
import com.selterex.library.base.model.data.GameListViewModel
import com.selterex.library.base.model.data.LeagueViewModel
import com.selterex.library.base.model.data.TeamViewModel
import com.selterex.library.base.util.LifecycleTimer
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.joda.time.LocalDate
import timber.log.Timber

/**
 * Implements AdsListener so the NativeAdManager created in onViewCreated can report loaded native
 * ads and ask for ad rows to be removed; both callbacks only change AdItem rows in items.
 */
class GameListFragment : BaseFragment(), AdsListener {

    /**
     * Layout holding the gameList, emptyView and bannerAdView looked up below.
     */
    override val layoutResourceId = R.layout.fragment_game_list

    // Views of fragment_game_list, looked up on each use. Like view lookups written in Java they are
    // null while the fragment has no view, and calls may use either . or ?. on them.
    private val gameList get() = RecyclerView::class.java.cast(view?.findViewById<RecyclerView>(R.id.gameList))
    private val emptyView get() = TextView::class.java.cast(view?.findViewById<TextView>(R.id.emptyView))
    private val bannerAdView get() = BannerAdView::class.java.cast(view?.findViewById<BannerAdView>(R.id.bannerAdView))

    /**
     * Looked up once in the hosting activity and cached by lazy; if mainActivity is null on first
     * access, the cached value stays null for the life of the fragment.
     */
    private val toolbarNext by lazy { mainActivity?.findViewById<View>(R.id.toolbarNavNext) }
    private val toolbarPrevious by lazy { mainActivity?.findViewById<View>(R.id.toolbarNavPrevious) }

    /**
     * Top spacing of the installed decoration; -1 matches neither 0 nor spacing, so the first
     * finalizeItems call always installs one.
     */
    private var currentTopSpacing = -1
    /**
     * Day shown in day mode, or any day inside the shown month in month mode; set in
     * onViewCreated, onFilterUpdated and dateChanged.
     */
    private lateinit var currentDate: LocalDate
    /**
     * Time in milliseconds of the last model.games emission; starting at 0 lets the first back
     * stack check pass the 5-second gap.
     */
    private var onGamesUpdatedTime = 0L
    /**
     * Non-null only while a single team filter is shown; GameView.bind receives it, and
     * TeamByeView rows bind only when it is set.
     */
    private var scheduleTeam: Team? = null
    private var itemDecoration: MarginTopBottomDecoration? = null
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var adManager: NativeAdManager? = null
    /**
     * Month only while a single team filter is shown, which makes dateChanged step whole months
     * instead of days.
     */
    private var calendarInterval: CalendarInterval = CalendarInterval.Day
    /**
     * Only the first updateToolbarAfterResume passes true, so the list scrolls on first display
     * and keeps its position on later resumes.
     */
    private var firstLoad = true
    /**
     * Backing list for the adapter and the sticky headers; each change assigns a new list rather
     * than editing the current one in place.
     */
    private var items = emptyList<GameItem>()
    private lateinit var weekTitle: String

    /**
     * Holds the StickyLayoutManager set in onViewCreated; the scroll helpers call it, so they must
     * not run before that.
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Scoped to the activity, so these view models are shared with the activity and its other
     * fragments and outlive this fragment's view.
     */
    private val model: GameListViewModel by activityViewModels()
    private val teamModel: TeamViewModel by activityViewModels()
    private val leagueModel: LeagueViewModel by activityViewModels()
    private val filterModel: GameFilterViewModel by activityViewModels()
    private val alarmModel: AlarmViewModel by activityViewModels()

    /**
     * Only AdItem rows are dropped; a BannerAdItem is a separate class and stays in the list.
     */
    private fun clearAdPositions(items: List<GameItem>): List<GameItem> {
        return items.filter { it !is AdItem }
    }

    /**
     * In month mode the step goes to the 1st of the next month or the last day of the previous one.
     * The model then moves to the nearest day with games in that direction.
     */
    private fun dateChanged(next: Boolean) {
        // In day mode the date moves one day and the model skips days without games; the result
        // becomes currentDate before the rebuild.
        currentDate = when {
            next -> model.currentOrNextDayWithGames(
                when (calendarInterval) {
                    CalendarInterval.Day -> currentDate.plusDays(1)
                    else -> currentDate.withDayOfMonth(1).plusMonths(1)
                }
            )
            else -> model.currentOrPreviousDayWithGames(
                when (calendarInterval) {
                    CalendarInterval.Day -> currentDate.minusDays(1)
                    else -> currentDate.withDayOfMonth(1).minusDays(1)
                }
            )
        }

        // true makes the rebuilt list scroll to its top, or to the next scheduled game when a team
        // is shown.
        updateSchedule(true)
    }

    private fun fetchGames() {
        // Live games are refreshed only when a network is available and a shown game has started
        // or starts within five minutes.
        if (NetworkUtils.isConnected() && showingGameInProgress) {
            model.refreshLiveGames(Globals.currentLeague())
        }
    }

    /**
     * Every builder ends here; topMargin is true only for a team schedule, which is the only
     * layout with spacing above the first row.
     */
    private fun finalizeItems(items: MutableList<GameItem>, topMargin: Boolean = false) {
        val topSpacing = if (topMargin) spacing else 0

        // The decoration is swapped only when the top spacing changes, and the old one is removed
        // first so margins don't add up.
        if (topSpacing != currentTopSpacing) {
            try {
                itemDecoration?.let { gameList?.removeItemDecoration(it) }
                val decoration = MarginTopBottomDecoration(topSpacing, spacing)
                itemDecoration = decoration
                gameList?.addItemDecoration(decoration)
            } catch (e: Exception) {
                Timber.e(e)
            }
            currentTopSpacing = topSpacing
        }

        val empty = items.isEmpty()
        // Elvis binds tighter than &&, so this reads as not empty and (hasListAds, or false when
        // there is no ad manager).
        val adsEnabled = !empty && adManager?.hasListAds ?: false

        // The banner is always put at index 0; the banner view's result handler later removes row
        // 0 on that basis, and insertAdPositions keeps the order.
        if (!empty && UserPrefs.showTeamBanner) {
            items.add(0, TeamBannerItem())
        }

        // Native ads are spread between games, or else one BannerAdItem goes at the end once the
        // Game count passes bannerAdAfter; for example bannerAdAfter 3 with 4 games adds it, 3
        // games don't, and a negative value turns it off.
        val finalList =
            if (adsEnabled) insertAdPositions(items)
            else {
                if (UserPrefs.bannerAdAfter >= 0) {
                    val count = items.count { it is Game }
                    if (count > UserPrefs.bannerAdAfter) {
                        items.add(BannerAdItem())
                    }
                }
                items
            }

        this.items = finalList
        // The whole list was replaced, so a full refresh is needed rather than item-level
        // notifications.
        gameList?.adapter?.notifyDataSetChanged()
        updateEmptyView()
    }

    /**
     * Scans items, skipping headers, ad rows and finished games; a game starting at 19:00 counts
     * from 18:55 on and keeps counting until it completes or is cancelled.
     */
    private val showingGameInProgress: Boolean
        get() {
            if (items.isEmpty()) {
                return false
            }

            for (item in items) {
                if (item !is Game || item.isCompleteOrCancelled) continue

                val start = item.start.minusMinutes(5)
                if (start.isBeforeNow) return true
            }

            return false
        }

    /**
     * Native ad slots go after the 3rd game, then after the 10th, 17th and so on, numbered 0, 1, 2
     * for NativeAdManager. Existing AdItems are skipped, so running it on a list that already has
     * ads doesn't double them.
     */
    private fun insertAdPositions(items: List<GameItem>): MutableList<GameItem> {
        val finalList = mutableListOf<GameItem>()
        var adPosition = 0
        var games = 0
        var lastAdAt = 0

        for (item in items) {
            if (item is AdItem) continue
            finalList += item
            if (item is Game) games++

            if (lastAdAt == games) continue

            // First ad after the third game, then one after every seventh game
            if (games == 3 || (games - 3) % 7 == 0) {
                finalList += AdItem(adPosition)
                lastAdAt = games
                adPosition++
            }
        }

        // With fewer than 3 games no slot was placed, so one slot goes at the end of any non-empty
        // list, even one holding only headers.
        if (adPosition == 0 && items.isNotEmpty()) {
            finalList += AdItem(adPosition)
        }

        return finalList
    }

    /**
     * A filter change always restarts in day mode at the nearest day with games from today;
     * updateSchedule switches to month mode itself if a single team is selected.
     */
    private fun onFilterUpdated() {
        currentDate = model.currentOrNextDayWithGames(LocalDate.now())
        calendarInterval = CalendarInterval.Day
        updateSchedule(true)
    }

    /**
     * Example: the first unfinished game at index 6 scrolls to index 4, offset by scrollOffset,
     * leaving two rows above it; index 3 or less, or no unfinished game, goes to the top.
     */
    private fun scrollToNextScheduledGame() {
        var i = items.indexOfFirst { it is Game && !it.isCompleteOrCancelled }
        if (i < 0) i = 0
        if (i > 3) layoutManager.scrollToPositionWithOffset(i - 2, scrollOffset)
        else layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Each filter becomes a label and the labels are joined with commas, such as a team name
     * followed by "Favorites"; for collegeDivision, filter.value is used as an index into
     * CollegeDivision.values().
     */
    private fun titleForFilters(filters: List<GameFilter>): String {
        return filters.map { filter ->
            when (filter.type) {
                GameFilterType.team -> teamModel.team(filter.value)?.name ?: ""
                GameFilterType.conference -> leagueModel.conferences[filter.value]?.shortName
                GameFilterType.division -> leagueModel.divisions[filter.value]?.displayName
                GameFilterType.rankings -> Poll.currentLabel
                GameFilterType.collegeDivision -> CollegeDivision.values()[filter.value].label
                GameFilterType.favorites -> "Favorites"
            }
        }.joinToString(", ")
    }

    /**
     * A header goes in whenever startDay differs from the previous game's, so games must arrive
     * ordered by day to get one header per day.
     */
    private fun updateAdapterForFavoriteTeams(games: List<Game>, scroll: Boolean) {
        scheduleTeam = null

        val items = ArrayList<GameItem>()
        var lastDate: LocalDate? = null

        for (item in games) {
            if (item.startDay != lastDate) {
                lastDate = item.startDay
                items.add(HeaderItem(item.startDay))
            }
            items.add(item)
        }

        finalizeItems(items)
        if (scroll) layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Sections come out in this order: live now, today, later days ascending, yesterday, earlier
     * days descending, then the bye teams row.
     */
    private fun updateAdapterForFootballWeek(games: List<Game>, byeTeamIds: List<Int>?, scroll: Boolean) {
        scheduleTeam = null

        val liveGames = mutableListOf<Game>()
        val today = mutableListOf<Game>()
        val yesterdayItems = mutableListOf<Game>()
        val previousItems = mutableMapOf<LocalDate, MutableList<Game>>()
        val futureItems = mutableMapOf<LocalDate, MutableList<Game>>()

        val now = LocalDate.now()

        var lastDate: LocalDate? = null

        for (item in games) {
            // A live game that is suspended is placed by its date like any other game instead of
            // going to the live section.
            if (item.isLive && scheduleTeam == null && !item.isSuspended) liveGames.add(item)
            else {
                val date = item.startDay
                // A new run of a date starts here; the map entry is created now so the when below
                // has a list to add this game to.
                if (lastDate == null || !lastDate.isEqual(date)) {
                    // Today's and yesterday's games never get a map entry, because they go to their
                    // own sections.
                    if (scheduleTeam == null && !date.isEqual(now) && !date.isEqual(now.minusDays(1))) {
                        if (date.isBefore(now)) previousItems[date] = mutableListOf()
                        else futureItems[date] = mutableListOf()
                    }
                    lastDate = date
                }

                when {
                    date.isEqual(now) -> today.add(item)
                    date.isEqual(now.minusDays(1)) -> yesterdayItems.add(item)
                    date.isBefore(now) -> previousItems[date]?.add(item)
                    else -> futureItems[date]?.add(item)
                }
            }
        }
        val items = ArrayList<GameItem>()
        if (liveGames.isNotEmpty()) {
            items.add(HeaderItem(AlarmIcons.string(R.string.live_now)))
            items.addAll(liveGames.sortedWith(gamesSorter))
        }

        if (today.isNotEmpty()) {
            // Every game in today shares one startDay, so the first one supplies the header date.
            items.add(HeaderItem(today.first().startDay))
        }
        items.addAll(today.sortedWith(gamesSorter))

        if (futureItems.isNotEmpty()) {
            // Keys come from the same map, so the lookups below are non-null.
            for (date in futureItems.keys.sortedWith(DateAscendingComparator())) {
                items.add(HeaderItem(date))
                items.addAll(futureItems[date]!!.sortedWith(gamesSorter))
            }
        }

        if (yesterdayItems.isNotEmpty()) {
            val date = LocalDate.now().minusDays(1)
            items.add(HeaderItem(date))
            items.addAll(yesterdayItems.sortedWith(gamesSorter))
        }

        if (previousItems.isNotEmpty()) {
            for (date in previousItems.keys.sortedWith(DateDescendingComparator())) {
                items.add(HeaderItem(date))
                items.addAll(previousItems[date]!!.sortedWith(gamesSorter))
            }
        }

        // The bye row goes last and only when ids are given; updateFootballSchedule passes an
        // empty list, so it adds none.
        if (byeTeamIds != null && byeTeamIds.isNotEmpty()) {
            items.add(ByeItem(byeTeamIds))
        }

        finalizeItems(items)
        if (scroll) layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Example: only upcoming games gives no headers at all; live plus upcoming gives "live now"
     * and "later today"; all three groups each get a header.
     */
    private fun updateAdapterForSingleDay(games: List<Game>, scroll: Boolean) {
        scheduleTeam = null
        val items = ArrayList<GameItem>()

        val liveGames = ArrayList<Game>()
        val completedGames = ArrayList<Game>()
        val upcomingGames = ArrayList<Game>()
        for (game in games) {
            when {
                // A live but suspended game fails this test and is then placed by whether it is
                // complete or cancelled.
                game.isLive && !game.isSuspended -> liveGames.add(game)
                game.isCompleteOrCancelled -> completedGames.add(game)
                else -> upcomingGames.add(game)
            }
        }

        if (liveGames.isNotEmpty()) {
            items.add(HeaderItem(AlarmIcons.string(R.string.live_now)))
            items.addAll(liveGames.sortedWith(gamesSorter))
        }

        if (upcomingGames.isNotEmpty()) {
            if (liveGames.isNotEmpty() || completedGames.isNotEmpty()) {
                items.add(HeaderItem(AlarmIcons.string(R.string.later_today)))
            }
            items.addAll(upcomingGames.sortedWith(gamesSorter))
        }

        if (completedGames.isNotEmpty()) {
            if (liveGames.isNotEmpty() || upcomingGames.isNotEmpty()) {
                items.add(HeaderItem(AlarmIcons.string(R.string.earlier_today)))
            }
            items.addAll(completedGames.sortedWith(gamesSorter))
        }

        finalizeItems(items)
        if (scroll) layoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * No date headers for a team; the list is copied because finalizeItems may add banner rows to
     * it.
     */
    private fun updateAdapterForTeam(games: List<Game>, team: Team, scroll: Boolean) {
        scheduleTeam = team
        finalizeItems(ArrayList<GameItem>(games), true)
        if (scroll) scrollToNextScheduledGame()
    }

    /**
     * Exactly one of the list and the empty message is visible; the message differs only by
     * whether any filter is active.
     */
    private fun updateEmptyView() {
        emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        gameList?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE

        if (items.isEmpty()) {
            emptyView?.text = when {
                filterModel.filters.isNotEmpty() -> getString(R.string.game_list_empty_for_filter)
                else -> getString(R.string.game_list_empty)
            }
        }
    }

    /**
     * Week-based variant of updateSchedule: it selects games by weekTitle instead of currentDate,
     * with the same single-team branch.
     */
    private fun updateFootballSchedule(dateOrFilterChange: Boolean = false) {
        val filters = filterModel.filters
        scheduleTeam = null

        // weekTitle is recomputed from today only when blank; otherwise the stored week is used.
        if (weekTitle.isBlank()) {
            weekTitle = model.footballWeekForDate(LocalDate.now())
        }

        val games = when {
            filters.isNotEmpty() -> {
                if (filters.size == 1 && filters.first().isTeam()) {
                    // An unknown team id leaves the list and title as they were.
                    val team = teamModel.team(filters.first().value) ?: return

                    val games = model.gamesForTeam(team.id)
                    updateTitle(if (Settings.instance.showLongTeamNames) team.fullName else team.name, true)
                    scheduleTeam = team
                    games
                } else {
                    val games = model.gamesForFilterWeek(filters, weekTitle)
                    updateTitleForWeek(weekTitle, titleForFilters(filters))
                    games
                }
            }
            else -> {
                val games = model.gamesForWeek(weekTitle)
                updateTitle(weekTitle)
                games
            }
        }

        if (scheduleTeam != null) {
            updateAdapterForTeam(games, scheduleTeam!!, dateOrFilterChange)
        } else {
            updateAdapterForFootballWeek(games, emptyList(), dateOrFilterChange)
        }
    }

    /**
     * Public entry for rebuilding the list. calendarInterval and scheduleTeam are reset on each
     * call, so only the single-team branch can leave month mode or a team set.
     */
    fun updateSchedule(dateOrFilterChange: Boolean = false) {
        val filters = filterModel.filters
        calendarInterval = CalendarInterval.Day
        scheduleTeam = null

        val games = when {
            filters.isNotEmpty() -> {
                if (filters.size == 1 && filters.first().isTeam()) {
                    // An unknown team id returns before anything is shown, so the list and title
                    // keep their old contents, but calendarInterval is already back to Day.
                    val team = teamModel.team(filters.first().value) ?: return

                    calendarInterval = CalendarInterval.Month
                    // The range covers currentDate's whole month: from the 15th of a 30-day month
                    // it asks for the 1st through the 30th.
                    val games = model.gamesForTeam(
                        team.id,
                        currentDate.withDayOfMonth(1),
                        currentDate.dayOfMonth().withMaximumValue()
                    )
                    updateTitleForMonthOf(
                        currentDate,
                        if (Settings.instance.showLongTeamNames) team.fullName else team.name
                    )
                    scheduleTeam = team
                    games
                } else {
                    val games = model.gamesForFilters(filters, null, currentDate)
                    updateTitleForDate(currentDate, titleForFilters(filters))
                    games
                }
            }
            else -> {
                val games = model.gamesForDate(currentDate)
                updateTitleForDate(currentDate)
                games
            }
        }

        if (scheduleTeam != null) {
            updateAdapterForTeam(games, scheduleTeam!!, dateOrFilterChange)
        } else {
            updateAdapterForSingleDay(games, dateOrFilterChange)
        }
    }

    private fun updateTitle(title: String, hideNav: Boolean = false) {
        // Text before the first newline is drawn at 0.9 size and the span from the newline on at
        // 0.6; a title with no newline is passed unchanged.
        val smallStartIndex = title.indexOf("\n")

        if (smallStartIndex == -1) {
            mainActivity?.updateToolbarForGameList(title, hideNav)
            return
        }

        val spannable = SpannableString(title)
        spannable.setRelativeSize(0.9f, 0, smallStartIndex)
        spannable.setRelativeSizeFrom(0.6f, smallStartIndex)
        mainActivity?.updateToolbarForGameList(spannable, hideNav)
    }

    private fun updateTitleForDate(date: LocalDate, prepend: String? = null) {
        // requireContext throws if the fragment is not attached, so this runs only while it is.
        val text = date.toTitleText(requireContext())
        updateTitle(if (prepend != null) "$text\n$prepend" else text)
    }

    private fun updateTitleForMonthOf(date: LocalDate, text: String) {
        // The joda pattern "MMMM" gives the full month name, placed above the team name.
        updateTitle("${date.toString("MMMM")}\n$text")
    }

    private fun updateTitleForWeek(week: String, text: String) {
        updateTitle("$week\n$text")
    }

    /**
     * Called from both onResume and setUserVisibleHint(true), so it can run twice; only the first
     * run after creation scrolls.
     */
    private fun updateToolbarAfterResume() {
        updateSchedule(firstLoad)
        firstLoad = false
        mainActivity?.setGameListDrawerSelected()
    }

    /**
     * The work is posted to the list's queue so items changes on the main thread outside a layout
     * pass. Slots go in only if none exist, but the list is refreshed either way so existing slots
     * rebind to the loaded ads.
     */
    override fun nativeAdsLoaded() {
        gameList?.post {
            if (items.none { it is AdItem }) {
                items = insertAdPositions(items)
            }
            gameList?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // The toolbar views belong to the activity and outlive this view, so their listeners are
        // cleared here to stop arrow taps from reaching a destroyed view.
        toolbarNext?.setOnClickListener(null)
        toolbarPrevious?.setOnClickListener(null)
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        // The ad manager is recreated in each onViewCreated, so the old one is destroyed and
        // dropped here.
        adManager?.onDestroy()
        adManager = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        updateToolbarAfterResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lateinit dates are set here, before anything below can call updateSchedule.
        currentDate = model.currentOrNextDayWithGames(LocalDate.now())
        weekTitle = model.footballWeekForDate(LocalDate.now())

        // The banner view and the ad manager hold references to each other, and both follow the
        // view lifecycle rather than the fragment's.
        adManager = NativeAdManager(this, requireActivity())
        val adView = bannerAdView
        adView.attachLifecycle(viewLifecycleOwner)
        adManager?.attachLifecycle(viewLifecycleOwner)
        adView.adManager = adManager
        adManager?.adView = adView

        // The datasource hands the sticky header library the same items list the adapter reads, so
        // HeaderItem rows are pinned.
        layoutManager = StickyLayoutManager(activity, datasource)

        gameList.layoutManager = layoutManager
        gameList.adapter = ListAdapter()

        // Live games are only refreshed when this list is back at the root of the back stack and
        // more than 5 seconds have passed since the games were last updated.
        backStackListener = FragmentManager.OnBackStackChangedListener {
            activity?.apply {
                if (isFinishing) return@apply
                val count = parentFragmentManager.backStackEntryCount
                if (count == 0 && (System.currentTimeMillis() - onGamesUpdatedTime) > 5000) {
                    fetchGames()
                }
            }
        }.also { parentFragmentManager.addOnBackStackChangedListener(it) }

        toolbarNext?.setOnClickListener { dateChanged(true) }
        toolbarPrevious?.setOnClickListener { dateChanged(false) }

        // Each filter emission resets the date and rebuilds the list with scrolling.
        filterModel.gameFilters.observe(viewLifecycleOwner) { onFilterUpdated() }
        teamModel.teamsObservable.observe(viewLifecycleOwner) {
            gameList.adapter?.notifyDataSetChanged()
        }
        // A game update rebuilds without scrolling, keeping the user's position, and stamps the
        // time used by the back stack listener.
        model.games.observe(viewLifecycleOwner) {
            updateSchedule()
            onGamesUpdatedTime = System.currentTimeMillis()
        }
        // Alarm and team changes only rebind the rows, since they change how rows look and not
        // which rows exist.
        alarmModel.alarms.observe(viewLifecycleOwner) {
            gameList.adapter?.notifyDataSetChanged()
        }

        // The refresh timer follows the view lifecycle, using the current league's update
        // interval.
        val updateInterval = League.gameUpdateInterval(Globals.currentLeague())
        viewLifecycleOwner.lifecycle.addObserver(LifecycleTimer(viewLifecycleOwner.lifecycle, "game_list", updateInterval, 500) {
            fetchGames()
        })
    }

    /**
     * Nothing is posted when the list has no ad slots; otherwise removal runs on the list's queue
     * like the insertion in nativeAdsLoaded.
     */
    override fun removeAdapterAds() {
        if (!items.any { it is AdItem }) {
            return
        }
        gameList?.post {
            items = clearAdPositions(items)
            gameList?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Used when the fragment sits in a pager: becoming visible refreshes the schedule and toolbar
     * the same way onResume does.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) updateToolbarAfterResume()
    }

    private inner class DateAscendingComparator : Comparator<LocalDate> {
        override fun compare(o1: LocalDate, o2: LocalDate): Int {
            return o1.compareTo(o2)
        }
    }

    /**
     * Reverses the order by comparing o2 to o1, so the newest earlier date comes first.
     */
    private inner class DateDescendingComparator : Comparator<LocalDate> {
        override fun compare(o1: LocalDate, o2: LocalDate): Int {
            return o2.compareTo(o1)
        }
    }

    /**
     * Reads the fragment's items directly, so it always reflects the latest list assigned there.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Ad slots take a view type from the type of the loaded native ad, or the plain Ad type
         * when none is loaded; the ordinals must match the cases in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            if (item is AdItem) {
                return when (adManager?.nativeAd?.type) {
                    Native.AdMob -> Types.AdMob.ordinal
                    Native.MoPub -> Types.MoPub.ordinal
                    Native.Facebook -> Types.Facebook.ordinal
                    Native.Verizon -> Types.Verizon.ordinal
                    else -> Types.Ad.ordinal
                }
            }

            return when (item) {
                is HeaderItem -> Types.Header.ordinal
                is ByeItem -> Types.Bye.ordinal
                is TeamByeItem -> Types.TeamBye.ordinal
                is TeamBannerItem -> Types.TeamBanner.ordinal
                is BannerAdItem -> Types.BannerAd.ordinal
                else -> Types.Game.ordinal
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Binding is chosen by the view's class, not the item, so the casts rely on
         * getItemViewType and onCreateViewHolder agreeing. The view classes are checked before
         * FrameLayout, so any of them that is a FrameLayout still takes its own branch.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            when {
                view is GameSectionView -> {
                    val item = items[position] as HeaderItem
                    view.setLeftText(item.text)
                }
                view is GameView -> {
                    val game = items[position] as Game
                    view.bind(game, scheduleTeam)
                    // A throttled listener opens the game screen by id; it is set again on each
                    // bind, replacing the previous game's listener.
                    view.setThrottledClickListener(View.OnClickListener {
                        mainActivity?.let { GameActivity.start(game.id, it) }
                    })
                }
                view is ByeTeamsView -> view.bind((items[position] as ByeItem).byeTeamIds, teamModel)
                view is TeamByeView -> if (scheduleTeam != null) {
                    view.bind((items[position] as TeamByeItem).teamId)
                }
                // Either answer hides the banner for good through UserPrefs and removes row 0,
                // where finalizeItems always puts the banner.
                view is TeamNotificationBannerView -> view.setListener(object : TeamNotificationBannerView.Listener {
                    override fun onResult(accepted: Boolean) {
                        if (accepted) activity?.startActivity(Intent(view.context, TeamListActivity::class.java))
                        UserPrefs.showTeamBanner = false
                        items = items.toMutableList().apply { removeAt(0) }
                        gameList.adapter?.notifyItemRemoved(0)
                    }
                })
                // The view is attached to the fragment view's lifecycle each time it is bound.
                view is BannerAdView -> view.attachLifecycle(viewLifecycleOwner, BannerAdView.AdType.BannerAndRectangle)
                view is FrameLayout -> {
                    // The slot's position picks which loaded native ad the manager places in this
                    // container.
                    adManager?.updateNativeAdView(view, (items[position] as AdItem).position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = when (viewType) {
                Types.Header.ordinal -> R.layout.view_list_section
                Types.Ad.ordinal -> R.layout.view_ad_native
                Types.MoPub.ordinal -> R.layout.view_ad_mopub_container
                Types.AdMob.ordinal -> R.layout.view_ad_native_admob
                Types.Verizon.ordinal -> R.layout.view_ad_native_verizon
                Types.Facebook.ordinal -> R.layout.view_ad_native_facebook
                Types.Bye.ordinal -> R.layout.view_bye_teams
                Types.TeamBye.ordinal -> R.layout.view_list_team_bye
                Types.TeamBanner.ordinal -> R.layout.view_team_notification_banner
                Types.BannerAd.ordinal -> R.layout.view_ad_banner
                else -> R.layout.view_game
            }

            // Holders carry no fields because onBindViewHolder works from itemView alone.
            return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            ) {}
        }
    }

    companion object {
        /**
         * Computed once per process: 4dp in pixels for the list margins, and the header height
         * truncated to whole pixels as the scroll offset.
         */
        private val spacing = DensityUtils.dpToPx(4)
        private val scrollOffset = SportsApp.instance.resources.getDimension(R.dimen.stats_row_header_height).toInt()
    }

    /**
     * Implementing StickyHeader is what lets StickyLayoutManager pin these rows; the date
     * constructor formats through requireContext, so it needs an attached fragment.
     */
    inner class HeaderItem(val text: String) : GameItem, StickyHeader {
        constructor(date: LocalDate) : this(date.toHeaderText(requireContext()))
    }

    class ByeItem(val byeTeamIds: List<Int>) : GameItem

    /**
     * position is the slot's index among ad slots, counted from 0 in list order by
     * insertAdPositions.
     */
    class AdItem(val position: Int) : GameItem

    class TeamBannerItem : GameItem

    class BannerAdItem : GameItem

    class TeamByeItem : GameItem {
        val teamId = 0
    }

    /**
     * Ordinals serve as RecyclerView view types, so getItemViewType and onCreateViewHolder must
     * use the same constants.
     */
    enum class Types {
        Header,
        Bye,
        TeamBye,
        Game,
        TeamBanner,
        Ad,
        AdMob,
        MoPub,
        Facebook,
        Verizon,
        BannerAd,
    }

    /**
     * Returns the field itself on each call, so it reflects whatever list items holds when the
     * library asks.
     */
    private val datasource = object : StickyHeaderHandler {
        override fun getAdapterData(): List<*> = items
    }

    /**
     * Live games first (true sorts above false when descending), then non-suspended before
     * suspended, unfinished before finished, then by day, start time and id, so equal games still
     * get a fixed order.
     */
    private val gamesSorter: Comparator<Game> = compareByDescending<Game> { it.isLive }
        .thenBy { it.isSuspended }
        .thenBy { it.isCompleteOrCancelled }
        .thenBy { it.startDay }
        .thenBy { it.start }
        .thenBy { it.id }
}
