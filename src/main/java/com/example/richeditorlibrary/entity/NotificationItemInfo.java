/*
 * Groups status-bar notifications under one app entry for display. The entry holds the app name,
 * icon, package name, launch intents, expand and collapse flags, and an ordered list of
 * StatusBarNotification. Title and body text are read by list position from each notification's
 * extras bundle. The class is Parcelable: writeToParcel and the private Parcel constructor must
 * keep the same field order. The icon is never written, so an instance rebuilt from a Parcel has a
 * null icon until setAppIcon is called.
 */
package com.example.richeditorlibrary.entity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationItemInfo implements Parcelable {
    public boolean collapseEnable = false;
    public boolean isExpanded = false;
    private String packageName;
    private String appName;
    /**
     * Not included in the Parcel; restore it with setAppIcon after unparceling.
     */
    private Drawable appIcon;
    private Intent intent;
    private PendingIntent pendingIntent;
    /**
     * Positions in this list are the location arguments used by getTitle, getContent and
     * getNotificationExtras. The getter returns this same list, so changes made through it affect
     * this object.
     */
    private List<StatusBarNotification> mStatusBarNotificationList;

    public NotificationItemInfo() {
        mStatusBarNotificationList = new ArrayList<>();
    }

    private NotificationItemInfo(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them; reordering either
        // side corrupts every later field.
        collapseEnable = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
        packageName = in.readString();
        appName = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        mStatusBarNotificationList = in.createTypedArrayList(StatusBarNotification.CREATOR);
    }

    public static final Creator<NotificationItemInfo> CREATOR = new Creator<NotificationItemInfo>() {
        @Override
        public NotificationItemInfo createFromParcel(Parcel in) {
            return new NotificationItemInfo(in);
        }

        @Override
        public NotificationItemInfo[] newArray(int size) {
            return new NotificationItemInfo[size];
        }
    };

    /**
     * The location must be between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addStatusBarNotification(int location, StatusBarNotification statusBarNotification) {
        mStatusBarNotificationList.add(location, statusBarNotification);
    }

    public void addStatusBarNotification(StatusBarNotification statusBarNotification) {
        mStatusBarNotificationList.add(statusBarNotification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the first non-empty value among text, sub-text, info text and summary text. For
     * example, if the text is empty and the sub-text is "3 new", it returns "3 new". If all four
     * are empty, the result can be null instead of "". Below KitKat it returns "" without reading
     * the notification.
     */
    public String getContent(int location) {
        String key = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = getNotificationExtras(location);
            // The "" default means toString() has a value to work on when the text entry is
            // absent.
            key = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
            // fall back to the next text field while the current one is empty
            if (TextUtils.isEmpty(key)) {
                key = toStringOrNull(extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
            }
            if (TextUtils.isEmpty(key)) {
                key = toStringOrNull(extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
            }
            if (TextUtils.isEmpty(key)) {
                key = toStringOrNull(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
            }
        }
        return key;
    }

    private static String toStringOrNull(CharSequence text) {
        return text == null ? null : text.toString();
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * An invalid location throws IndexOutOfBoundsException from the list lookup.
     */
    public Bundle getNotificationExtras(int location) {
        Notification notification = mStatusBarNotificationList.get(location).getNotification();
        return notification.extras;
    }

    public String getPackageName() {
        return packageName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public List<StatusBarNotification> getStatusBarNotificationList() {
        return mStatusBarNotificationList;
    }

    public String getTitle(int location) {
        // Below KitKat the empty default is returned without reading the notification; from KitKat
        // on, a missing title also yields "".
        String key = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = getNotificationExtras(location);
            key = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        }
        return key;
    }

    public void removeStatusBarNotification(StatusBarNotification statusBarNotification) {
        // Removes only the first element equal to the argument; nothing changes if no element
        // matches.
        mStatusBarNotificationList.remove(statusBarNotification);
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1 or 0; the Parcel constructor maps any nonzero byte back
        // to true.
        dest.writeByte((byte) (collapseEnable ? 1 : 0));
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeParcelable(intent, flags);
        dest.writeParcelable(pendingIntent, flags);
        // Pairs with createTypedArrayList(StatusBarNotification.CREATOR) in the Parcel
        // constructor.
        dest.writeTypedList(mStatusBarNotificationList);
    }
}
