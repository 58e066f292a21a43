/*
 * Static helpers for reading device contacts, normalizing strings, downloading an ad video,
 * tracking a once-a-day flag and opening web links. The friend set is stored in the "friendList"
 * entry of a SharedPreferences file whose name the caller passes in. getFriendSet and
 * saveFriendSet read and write that set, and loadPhoneContacts uses it to split contacts into
 * friends and non-friends. The path of the downloaded video is kept in app preferences under a key
 * equal to the video directory string, so each successful download records its file and deletes
 * the previous one. Browser launching first tries an explicit browser activity, then falls back to
 * a plain implicit view intent.
 */
package com.talsaro.sporti.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
    /**
     * Directory on external storage that holds downloaded ad videos. The same string is also the
     * preferences key under which downloadAdVideo records the current video's path.
     */
    private static final String adVideoDir = Environment.getExternalStorageDirectory().toString() + "/yodo/" + "advideo";

    /**
     * Builds one ImageItem per phone-number row, so a contact with two numbers yields two items.
     * If hasSelectedFriend is true it returns the rows whose normalized number is in the saved
     * friend set; otherwise it returns all the other rows. Both lists are filled on every call,
     * but only one is returned.
     */
    public static LinkedList<ImageItem> loadPhoneContacts(Context ctx, boolean hasSelectedFriend, String mAppPreName) {
        LinkedList<ImageItem> items = new LinkedList<ImageItem>();
        LinkedList<ImageItem> friendItems = new LinkedList<ImageItem>();
        HashSet<String> phonenums = getFriendSet(ctx, mAppPreName);

        ContentResolver resolver = ctx.getContentResolver();
        String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
        // No selection or sort order is given, so every phone row is read in the provider's
        // default order. A null cursor leaves both lists empty.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                int contactId = phoneCursor.getInt(0);
                // Column indexes follow PHONES_PROJECTION: 0 is contact id, 1 is number, 2 is
                // display name, 3 is photo id. So this variable holds the display name, which
                // becomes the item's title, while the number becomes the subtitle.
                String prePhoneNumber = phoneCursor.getString(2);
                String phoneNumber = phoneCursor.getString(1);
                //得到联系人头像ID
                Long photoId = phoneCursor.getLong(3);
                //去掉连接线，空格，+号
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("+", "");
                // The number was normalized before this point, e.g. "+1 555-010 9999" becomes
                // "15550109999". The saved friend set must hold numbers in this same form for a
                // contact to count as a friend.
                ImageItem contactItem = new ImageItem(1);
                contactItem.contactId = contactId;
                contactItem.title = prePhoneNumber;
                contactItem.subtitle = phoneNumber;
                // A photo is decoded only when the row has a positive photo id. It is read through
                // the contact's URI rather than the photo id, and decoded at full size on the
                // calling thread.
                if (photoId > 0) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
                    contactItem.image = BitmapFactory.decodeStream(input);
                }
                // Exact string match against the saved set; a number stored with spaces or a plus
                // sign would not match.
                if (phonenums.contains(phoneNumber)) {
                    friendItems.add(contactItem);
                } else {
                    items.add(contactItem);
                }
            }
            // The cursor is closed only after every row has been read.
            phoneCursor.close();
        }
        if (hasSelectedFriend)
            return friendItems;
        else
            return items;
    }

    /**
     * Returns a new HashSet copied from the stored set, so the caller can change it without
     * touching the preferences. A missing entry yields an empty set.
     */
    public static HashSet<String> getFriendSet(Context ctx, String mAppPreName) {
        SharedPreferences pref = ctx.getSharedPreferences(mAppPreName,
                android.content.Context.MODE_PRIVATE);
        HashSet<String> seletedFriends = new HashSet<String>(pref.getStringSet("friendList",
                new HashSet<String>()));
        return seletedFriends;
    }

    /**
     * Replaces the whole "friendList" entry that getFriendSet reads. apply() writes to disk
     * asynchronously, but later reads through the same preferences see the new value at once.
     */
    public static void saveFriendSet(Context ctx, Set<String> phones, String mAppPreName) {
        SharedPreferences pref = ctx.getSharedPreferences(mAppPreName,
                Context.MODE_PRIVATE);
        pref.edit().putStringSet("friendList", phones).apply();
    }

    /**
     * Drops every non-digit character, e.g. "(021) 555-01" becomes "02155501". The trim has
     * nothing left to remove once only digits remain.
     */
    public static String keepDigits(String origin) {
        String regEx = "[^0-9]";
        Matcher m = Pattern.compile(regEx).matcher(origin);
        return m.replaceAll("").trim();
    }

    /**
     * The \s* alternative already matches tab, CR and LF, so all whitespace is stripped, e.g. " a
     * b\tc\n" becomes "abc". A null input returns an empty string, not null.
     */
    public static String removeWhitespace(String str) {
        String dest = "";
        if (null != str) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * 下载短视频
     */
    public static void downloadAdVideo(final String url) {
        // The download runs on a new thread, so the method returns at once and the caller gets no
        // completion or failure signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建URL对象
                    URL videoUrl = new URL(url);
                    // 根据URL打开连接，URL.openConnection函数会根据URL的类型，返回不同的URLConnection子类的对象，这里URL是一个http，因此实际返回的是HttpURLConnection
                    HttpURLConnection conn = (HttpURLConnection) videoUrl.openConnection();
                    //设置超时间为5秒
                    conn.setReadTimeout(5 * 1000);
                    // Both connecting and reading time out after 5 seconds.
                    conn.setConnectTimeout(5 * 1000);
                    //设置请求头的属性
                    conn.setRequestProperty("Charset", "UTF-8");
                    //设置请求的方式
                    conn.setRequestMethod("GET");
                    // 判断请求Url是否成功
                    if (conn.getResponseCode() != 200) {
                        // Any status other than 200 leaves the stored file and the recorded path
                        // unchanged.
                        return;
                    } else {
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = null;
                        if (is != null) {
                            // The file name comes from fileNameFromUrl, so downloading the same
                            // URL again overwrites the same file.
                            fos = new FileOutputStream(getAdVideoFile(fileNameFromUrl(url)));//保存视频到本地
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) != -1) {//下载视频
                                fos.write(buf, 0, len);
                            }
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        // Reads the previously recorded path so that the old file can be removed
                        // once the new one is written.
                        String adVideoPath = AppContext.getInstance().getAppPreferences().getString(adVideoDir, "");
                        File oldVideoFile = new File(adVideoPath);
                        // 新视频与旧视频路径相同时不删除
                        if (oldVideoFile.exists() && !adVideoPath.equals(getAdVideoPath(url))) {
                            oldVideoFile.delete();//删除以前保存的视频
                        }
                        // Recorded only on success. An exception anywhere above skips this update
                        // and goes to the catch.
                        AppContext.getInstance().getAppPreferences().edit().putString(adVideoDir, getAdVideoPath(url)).apply();//记录视频路径
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取短视频保存文件
    private static File getAdVideoFile(String fileName) {
        // Creates the whole directory tree on first use, before the output file is opened.
        File downloadFolder = new File(adVideoDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        File destFile = new File(adVideoDir, fileName);
        return destFile;
    }

    //生成文件名字
    private static String fileNameFromUrl(String url) {
        // Keeps the text after the last '/' and drops every non-alphanumeric character, e.g.
        // ".../clip_01.mp4?v=2" becomes "clip01mp4v2". The extension dot is removed too, so the
        // saved file has no extension.
        url = url.substring(url.lastIndexOf("/") + 1);
        url = url.replaceAll("[^a-zA-Z0-9]", "");
        return url;
    }

    //获取短视频的文件路径
    public static String getAdVideoPath(String filePath) {
        // Yields the same path that getAdVideoFile builds for this URL, which is how
        // downloadAdVideo compares the old and new files.
        String fileName = fileNameFromUrl(filePath);
        return adVideoDir + "/" + fileName;
    }

    public static void markDailyShown(Activity activity) {
        // The preferences file is named after the activity's local class name and the key includes
        // the user id, so the flag is kept separately per screen and per account.
        SharedPreferences preferences = AppContext.getPreferences(
                activity.getLocalClassName());

        preferences.edit().putString("data_state_everyday" + AccountHelper.getUid(), getTodayDate()).apply();

    }

    /**
     * True only if markDailyShown ran earlier on the same calendar day for the same activity and
     * user. The "-1" default never equals a formatted date, so an unset flag reads as false.
     */
    public static boolean isDailyShown(Activity activity) {
        SharedPreferences preferences = AppContext.getPreferences(
                activity.getLocalClassName());
        String todayFlag = getTodayDate();
        String lastDate = preferences.getString("data_state_everyday"
                + AccountHelper.getUid(), "-1");
        return todayFlag.equals(lastDate);
    }

    private static String getTodayDate() {
        // Formatted in the device's default time zone, so "today" changes at local midnight.
        // Locale.ENGLISH keeps the digits ASCII, so the stored and compared strings match.
        String todayFlag = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis()));
        return todayFlag;
    }

    /**
     * Opens url in the "com.android.browser" package if it is installed, else in a package whose
     * name contains "browser", else through an implicit VIEW intent resolved by the system.
     */
    public static void openInBrowser(Context context, String url) {
        try {

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    0);
            Collections.sort(list, new ResolveInfo.DisplayNameComparator(
                    packageManager));
            Map<String, String> pkgActMap = new HashMap<String, String>();
            for (ResolveInfo ri : list) {
                // Keeps one launcher activity per package; for a package with several, the last
                // one put wins.
                pkgActMap.put(ri.activityInfo.packageName, ri.activityInfo.name);

            }
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(url));
            // NEW_TASK lets the activity start from a non-Activity context.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Set<String> pkgSet = pkgActMap.keySet();

            if (pkgSet.contains("com.android.browser")) {
                intent2.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
            } else {

                // Each matching package overwrites the target, so the last match in the HashMap's
                // iteration order is the one used.
                for (String pkg : pkgSet) {
                    if (pkg.indexOf("browser") != -1) {
                        intent2.setClassName(pkg, pkgActMap.get(pkg));
                    }
                }
            }
            context.startActivity(intent2);
        } catch (Throwable t) {
            t.printStackTrace();

            // Any failure, including a missing explicit activity, retries with a plain implicit
            // intent.
            openWebLink(context, url);

        }

    }

    /**
     * Shows a short toast for a null or empty url. Otherwise it starts an implicit VIEW intent and
     * silently ignores the case where no app can handle it.
     */
    public static void openWebLink(Context context, String url) {

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "error url", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
