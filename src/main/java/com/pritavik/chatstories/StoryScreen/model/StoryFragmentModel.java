/*
 * Model for a single story: setupData reads the info, messages and styles resources under
 * story_path into a StoryModel, which the other story getters then read, so calling them earlier
 * hits a null story_model. Alongside it keeps app-wide counters in Prefs for Next taps that drive
 * the rate-us prompt, and per-story rewarded-video deadlines keyed by the path's hash. Read
 * progress is delegated to StoryModel along with the caller's context.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.Data.RoleModel;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryFragmentModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessList;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class StoryFragmentModel extends BaseModel <IStoryFragmentModelPresenter>
        implements IStoryFragmentModel {

    /**
     * Pref keys: the total counter only grows, the clicked-times counter is reset whenever the
     * rate prompt falls due, and the two flags are only ever set to true here.
     */
    private static final String KEY_TOTAL_NEXT_CLICKS = "KEY_TOTAL_NEXT_CLICKS";
    private static final String KEY_NEXT_CLICKED_TIMES = "KEY_NEXT_CLICKED_TIMES";
    private static final String KEY_APP_IS_RATED = "KEY_APP_IS_RATED";
    private static final String KEY_RATE_LATER_MODE = "KEY_RATE_LATER_MODE";

    /**
     * Null until setupData runs; if a later prepare step throws, it holds a partly filled story.
     */
    private StoryModel story_model;
    private String story_path;

    @Override
    public int getStoriesCount(Context context) {
        int story_count = 0;
        try {
            // Stories are counted as the entries listed under the data resource root; on any
            // failure the blocker is shown and 0 is returned.
            story_count = new AccessList(context, new ResourceIDBuilder().data()).list().size();
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }
        return story_count;
    }

    public StoryFragmentModel(IStoryFragmentModelPresenter presenter, String story_path) {
        super(presenter);
        this.story_path = story_path;
    }

    @Override
    public void setupData(Context context) {
        // Order matters: prepareInfo creates story_model, which prepareMessages and prepareStyles
        // then fill. Any exception stops the remaining steps and is reported as critical.
        try {
            prepareInfo(context);
            prepareMessages(context);
            prepareStyles(context);
        } catch (Exception e) {
            BlockerError.showCritical(context, e);
        }
    }

    private void prepareInfo(Context context) throws Exception {
        AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(getInfoPath()));
        story_model = new StoryModel(getStylePath(), ao.getString("title"), ao.getString("description"));

        AccessObject roles = ao.get("roles");
        // Every role entry adds one role, even one without a name, which gets an empty name, so
        // the role list keeps the same length and order as the file.
        for (int i = 0; i < roles.length(); i++) {

            if (roles.get(i).contains("name")) {
                story_model.addRole(new RoleModel(roles.get(i).getString("name")));
            } else
                story_model.addRole(new RoleModel(""));
        }
    }

    private void prepareMessages(Context context) throws Exception {
        AccessObject messages = new AccessObject(context, new ResourceIDBuilder().path(getMessagesPath())).get("messages");
        for (int i = 0; i < messages.length(); i++) {
            // A message with a body is stored as text; otherwise one with image, video or audio is
            // passed whole to MessageModel; entries with none of these keys are skipped, and body
            // wins when both appear.
            if (messages.get(i).contains("body"))
                story_model.addMessage(new MessageModel(messages.get(i).getInt("role"),
                        messages.get(i).getString("body")));
            else if (messages.get(i).contains("image") ||
                    messages.get(i).contains("video") ||
                    messages.get(i).contains("audio"))
                story_model.addMessage(new MessageModel(messages.get(i).getInt("role"),
                        messages.get(i)));
        }
    }

    private void prepareStyles(Context context) throws Exception {
        AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(getStylePath()));
        story_model.setBubblesStyle(ao.getInt("bubbles_style"));
        AccessObject styles = ao.get("roles");
        // right defaults to false when an entry lacks it; name, message and bubble are read from
        // every entry.
        for (int i = 0; i < styles.length(); i++) {
            boolean right = false;
            if (styles.get(i).contains("right"))
                right = styles.get(i).getBoolean("right");
            story_model.addMessageBubbeStyle(new MessageBubbleStyle(styles.get(i).get("name").getAttributeColor(),
                    styles.get(i).get("message").getAttributeColor(),
                    styles.get(i).get("bubble").getAttributeOverlay(),
                    right));
        }
    }

    @Override
    public String getTitle() {
        return story_model.getTitle();
    }

    @Override
    public int getReadMessages(Context context) {
        return story_model.getReadMessages(context);
    }

    @Override
    public void setReadMessages(Context context, int count) {
        story_model.setReadMessages(context, count);
    }

    @Override
    public int getMessageCount() {
        return story_model.getMessageCount();
    }

    /**
     * Each resource path is the story path plus a fixed suffix, e.g. stories/abc gives
     * stories/abc/styles.
     */
    @Override
    public String getStylePath() {
        return story_path + "/styles";
    }

    @Override
    public String getInfoPath() {
        return story_path + "/info";
    }

    @Override
    public String getMessagesPath() {
        return story_path + "/messages";
    }


    @Override
    public void oneMoreNextClick(Context context) {
        // Bumps both the resettable counter that drives the rate prompt and the running total.
        setNextClickedTimes(context, getNextClickedTimes(context) + 1);
        increaseTotalNextClicks(context);
    }

    @Override
    public boolean needShowRateUsDialog(Context context) {

        // If app already rated --- do not show anything
        // PERMANENT EXIT
        if (Prefs.getBoolean(context, KEY_APP_IS_RATED, false)) return false;

        // The prompt falls due every 70 Next taps, or every 50 once the user chose later. Because
        // the counter is reset to 0 when it falls due, this acts as an equality check: in later
        // mode, count 50 returns true and resets, while 49 returns false. Count 0 is excluded, so
        // a fresh install never prompts, and a second call right after a true result returns
        // false.
        int num_next_clicks = 70;
        if (Prefs.getBoolean(context, KEY_RATE_LATER_MODE, false)) num_next_clicks = 50;

        int count = getNextClickedTimes(context);
        if (count % num_next_clicks == 0 && count != 0) {
            setNextClickedTimes(context, 0);
            return true;
        } else {
            return false;
        }
    }

    private void increaseTotalNextClicks(Context context) {
        int count = Prefs.getInt(context, KEY_TOTAL_NEXT_CLICKS, 0);
        count++;
        Prefs.putInt(context, KEY_TOTAL_NEXT_CLICKS, count);
    }

    /**
     * Static, so the running total can be read without a model instance.
     */
    public static int getTotalNextClicks(Context context) {
        return Prefs.getInt(context, KEY_TOTAL_NEXT_CLICKS , 0);
    }

    private int getNextClickedTimes(Context context) {
        return Prefs.getInt(context, KEY_NEXT_CLICKED_TIMES , 0);
    }

    private void setNextClickedTimes(Context context, int times) {
        Prefs.putInt(context, KEY_NEXT_CLICKED_TIMES , times );
    }

    @Override
    public void appRated(Context context) {
        Prefs.putBoolean(context, KEY_APP_IS_RATED, true);
    }

    @Override
    public void setRateLater(Context context) {
        Prefs.putBoolean(context, KEY_RATE_LATER_MODE, true);
    }

    @Override
    public StoryModel getStory() {
        return story_model;
    }

    @Override
    public void readAgain(Context context) {
        // Restarting a story only resets its read count to 0; the rate and rewarded counters are
        // untouched.
        story_model.setReadMessages(context, 0);
    }

    /**
     * The key embeds the path's String.hashCode, so the same path always maps to the same stored
     * deadline.
     */
    private String rvTimerKey(String s) {return "REWARDED_VIDEO_TIMER_FOR_" + s.hashCode();}

    @Override
    public void resetRewardedVideoTimer(Context context, String story_path) {
        int TIME_WAIT_INSTEAD_OF_WATCHING_REWARDED_VIDEO_IN_SEC
                = AdsPrefs.getRewardedWaitingTimeSec(context);
        // Stores an absolute deadline: now plus the configured wait, e.g. a 30 s wait set at
        // 1,000,000 ms stores 1,030,000.
        Prefs.putLong(context, rvTimerKey(story_path),
                (System.currentTimeMillis() + TIME_WAIT_INSTEAD_OF_WATCHING_REWARDED_VIDEO_IN_SEC * 1000));
    }

    @Override
    public void clearRewardedVideoTimer(Context context, String story_path) {
        // Writing 0 makes isShowingRewarded false, since the current time always exceeds it; 0 is
        // also the default for a story that never had a timer.
        Prefs.putLong(context, rvTimerKey(story_path), 0);
    }

    @Override
    public long getRewardedVideoTimerTS(Context context, String story_path) {
        return Prefs.getLong(context, rvTimerKey(story_path), 0);
    }

    @Override
    public boolean isShowingRewarded(Context context, String story_path) {
        // True only while the stored deadline is still in the future.
        return getRewardedVideoTimerTS(context, story_path) > System.currentTimeMillis();
    }

}
