/*
 * Supplies the story overview screen with per-story data: title and description from the story's
 * "info" resource, read progress, and tap and like counts kept in Prefs under keys made of a fixed
 * prefix plus the story uid. Methods that take a story path first resolve the uid through
 * getStoryUid, while the static setters and flag methods take the uid directly. Static helpers
 * also count taps waiting to be sent, hold a pending like or dislike choice and whether it was
 * already sent, and manage one JPEG screenshot file per story, exposed through a FileProvider URI.
 * fetchTapsAndLikes pushes the counts back to the presenter through tapsAndLikesFetched.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.io.File;
import java.io.FileOutputStream;

public class StoryOverviewModel extends BaseModel<IStoryOverviewModelPresenter> implements IStoryOverviewModel {
    public StoryOverviewModel(IStoryOverviewModelPresenter presenter) {
        super(presenter);
    }

    @Override
    public float getReadPercent(Context context, String story_path) {
        // Delegates to MainScreenModel.staticGetReadPercent, so this screen and the main screen
        // compute progress with the same method.
        return MainScreenModel.staticGetReadPercent(context,story_path);
    }

    @Override
    public void fetchTapsAndLikes(Context context, String story_path) {
        // Each count resolves the uid on its own, so the info resource is read twice. An
        // unreadable uid sends -1 for both values to the presenter.
        presenter.tapsAndLikesFetched(getTaps(context,story_path),getLikes(context,story_path));
    }

    @Override
    public StoryOverviewInfo getInfo(Context context, String story_path) {
        StoryOverviewInfo info=new StoryOverviewInfo();

        try {
            // Reads the same "info" resource that getStoryUid uses. On failure the error goes to
            // BlockerError.showCritical, and the returned object keeps whatever defaults
            // StoryOverviewInfo has.
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(story_path + "/info"));
            info.title=ao.getString("title");
            info.description=ao.getString("description");
        }
        catch (Exception e)
        {
            BlockerError.showCritical(context,e);
        }

        return info;
    }

    // Returns -1 when the story uid can't be read
    @Override
    public int getTaps(Context context, String story_path) {

        String uid=getStoryUid(context,story_path);
        if(uid==null)return -1;

        // Gives 0 until setTaps has stored a value for this uid. For uid "abc" the key read is
        // "KEY_PREFETCHED_TAPS_FOR_STORY_UID_abc".
        return Prefs.getInt(context,KEY_PREFETCHED_TAPS_FOR_STORY_UID_+uid,0);

    }

    // Returns -1 when the story uid can't be read
    @Override
    public int getLikes(Context context, String story_path) {
        String uid=getStoryUid(context,story_path);
        if(uid==null)return -1;
        return Prefs.getInt(context,KEY_PREFETCHED_LIKES_FOR_STORY_UID_+uid,0);
    }

    private static final String KEY_PREFETCHED_TAPS_FOR_STORY_UID_="KEY_PREFETCHED_TAPS_FOR_STORY_UID_";

    /**
     * Takes the uid itself, not a story path, so callers must already hold it, for example from
     * getStoryUid.
     */
    public static void setTaps(Context context,String uid,int val){
         Prefs.putInt(context,KEY_PREFETCHED_TAPS_FOR_STORY_UID_+uid,val);
    }

    private static final String KEY_PREFETCHED_LIKES_FOR_STORY_UID_="KEY_PREFETCHED_LIKES_FOR_STORY_UID_";

    public static void setLikes(Context context,String uid,int val){
        Prefs.putInt(context,KEY_PREFETCHED_LIKES_FOR_STORY_UID_+uid,val);
    }

    /**
     * Returns null when the info resource can't be read, after reporting through
     * BlockerError.showCritical. Each caller in this class checks for that null.
     */
    public static String getStoryUid(Context context, String story_path){
        String uid=null;
        try {
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().path(story_path + "/info"));

            uid=ao.getString("uid");

        }
        catch (Exception e)
        {
            BlockerError.showCritical(context,e);
        }
        return uid;
    }

    /**
     * Per-uid counter of taps recorded locally but not yet sent. addTapToSend raises it,
     * getTapsToSend reads it and clearTapsToSend resets it to 0.
     */
    private static final String KEY_TAPS_TO_SEND_FOR_STORY_UID_="KEY_TAPS_TO_SEND_FOR_STORY_UID_";

    public static void addTapToSend(Context context, String story_path){
        String uid=getStoryUid(context,story_path);

        if(uid==null)return;

        // Read, increment, write: a stored 2 becomes 3, and a missing key starts from 0, so the
        // first tap stores 1.
        int taps_to_send=Prefs.getInt(context,KEY_TAPS_TO_SEND_FOR_STORY_UID_+uid,0);
        taps_to_send++;
        Prefs.putInt(context,KEY_TAPS_TO_SEND_FOR_STORY_UID_+uid,taps_to_send);
    }

    public static int getTapsToSend(Context context, String story_path){
        String uid=getStoryUid(context,story_path);

        // Unlike getTaps, a missing uid gives 0 here, meaning nothing to send.
        if(uid==null)return 0;

        return Prefs.getInt(context,KEY_TAPS_TO_SEND_FOR_STORY_UID_+uid,0);
    }

    public static void clearTapsToSend(Context context,String uid){
        Prefs.putInt(context,KEY_TAPS_TO_SEND_FOR_STORY_UID_+uid,0);
    }

    /**
     * Set by likeStatusSent. Once it is true, isLikedToSend and isLikedOrDislikedToSend return
     * false whatever the like and dislike flags say.
     */
    private static final String KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_="KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_";

    public static boolean alreadyLikedOrDisliked(Context context, String uid){
        return Prefs.getBoolean(context,KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_+uid,false);
    }

    public static void likeStatusSent(Context context, String uid){
        Prefs.putBoolean(context,KEY_LIKE_OR_DISLIKE_SENT_FOR_STORY_UID_+uid,true);
    }

    private static final String KEY_IS_LIKED_STORY_UID_="KEY_IS_LIKED_STORY_UID_";
    private static final String KEY_IS_DISLIKED_STORY_UID_="KEY_IS_DISLIKED_STORY_UID_";

    private static boolean isLiked(Context context,String uid){
        return Prefs.getBoolean(context,KEY_IS_LIKED_STORY_UID_+uid,false);
    }

    /**
     * Writes both flags so that at most one of liked and disliked is true for a uid. setDisliked
     * mirrors this.
     */
    public static void setLiked(Context context, String uid){
        Prefs.putBoolean(context,KEY_IS_LIKED_STORY_UID_+uid,true);
        Prefs.putBoolean(context,KEY_IS_DISLIKED_STORY_UID_+uid,false);
    }

    public static void setDisliked(Context context, String uid){
        Prefs.putBoolean(context,KEY_IS_LIKED_STORY_UID_+uid,false);
        Prefs.putBoolean(context,KEY_IS_DISLIKED_STORY_UID_+uid,true);
    }

    private static boolean isDisliked(Context context,String uid){
        return Prefs.getBoolean(context,KEY_IS_DISLIKED_STORY_UID_+uid,false);
    }

    /**
     * A like is pending only when setLiked recorded it and likeStatusSent has not yet marked the
     * uid.
     */
    public static boolean isLikedToSend(Context context, String uid){
        boolean already_sent=alreadyLikedOrDisliked(context,uid);
        if(already_sent)return false;
        return isLiked(context,uid);
    }

    private static boolean isDislikedToSend(Context context, String uid){
        boolean already_sent=alreadyLikedOrDisliked(context,uid);
        if(already_sent)return false;
        return isDisliked(context,uid);
    }

    public static boolean isLikedOrDislikedToSend(Context context, String uid){
        // True when either choice is still pending. The dislike lookup is skipped when a like is
        // already pending.
        return isLikedToSend(context,uid)|| isDislikedToSend(context,uid);
    }

    // Screenshot file in the app's files dir, named by the uid's hash
    private static File getStoryScreenshootFile(Context context,String story_uid){
        // For example, uid "a" has hashCode 97, giving "story_sc_0797.jpg". A negative hash puts a
        // minus sign into the name.
        return new File(context.getFilesDir()+"/"+"story_sc_07"+story_uid.hashCode()+".jpg");
    }

    public static boolean hasStoryScreenshootFile(Context context,String story_uid){
        return getStoryScreenshootFile(context,story_uid).exists();
    }

    public static void writeStoryScreenshootFile(Context context,String story_uid,Bitmap bmp) throws Exception{
        File file=getStoryScreenshootFile(context,story_uid);
        if (!file.exists()) {
            file.createNewFile();
        }

        // FileOutputStream truncates an existing file, so a new screenshot replaces the old one.
        FileOutputStream fos = new FileOutputStream(file);

        // Compresses as JPEG at quality 90. Exceptions from creating or opening the file propagate
        // to the caller.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
    }

    public static Uri getScreenshootUri(Context context, String story_uid){
        File file=getStoryScreenshootFile(context,story_uid);
        // Returns null when no screenshot has been written for this uid.
        if(!file.exists())return null;
        // The authority, package name plus ".provider", must match a FileProvider declared for the
        // app for getUriForFile to build the URI.
        return FileProvider.getUriForFile(context,context.getPackageName()+".provider",file);
    }
}
