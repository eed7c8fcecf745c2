/*
 * Reads images or videos from MediaStore into Media objects and groups them into MediaFolder
 * entries. queryMedia chooses the image or the video query. Each query keeps rows that have a
 * positive size and a path, scales DATE_MODIFIED up to 13 digits, and can stop early through
 * CancelSignal. buildFolders sorts the media newest first and buckets them by folder id. It then
 * returns an all-media folder, followed by Camera, Screenshots and Download when present, and the
 * remaining folders in name order.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.richeditorlibrary.entity.Media;
import com.prisario.richeditorlibrary.entity.MediaFolder;

import app.common.CollectionUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaQuery {

    @SuppressLint("Range")
    public static List<MediaFolder> buildFolders(Context context, List<Media> sourceMediaList) {
        List<MediaFolder> folders = new ArrayList<>();
        MediaFolder all = MediaFolder.createAllFolder(context);
        folders.add(all);
        if (CollectionUtils.size(sourceMediaList) == 0)
            return folders;
        List<Media> list = sourceMediaList;
        sortMediaByDate(list);
        all.setFirstMedia(list.get(0));
        all.setCount(list.size());

        // 分组
        HashMap<Long, MediaBucket> bucketMap = new HashMap<>();
        // Groups media by folder id; within each bucket, items keep the newest-first order from
        // the sort above.
        for (Media media : list) {
            long folderId = media.getFolderId();
            MediaBucket bucket = bucketMap.get(folderId);
            if (bucket == null) {
                bucket = new MediaBucket(folderId);
                bucketMap.put(folderId, bucket);
            }
            bucket.addMedia(media);
        }

        if (bucketMap.isEmpty())
            return folders;

        List<MediaFolder> otherFolders = new ArrayList<>();
        MediaFolder camera = null, screenshots = null, download = null;
        // HashMap iteration order is unspecified, so the final folder order comes from the named
        // slots and sortFolders, not from this loop.
        for (Long folderId : bucketMap.keySet()) {
            MediaBucket bucket = bucketMap.get(folderId);
            sortMediaByDate(bucket.medias);
            MediaFolder mediaFolder1 = new MediaFolder();
            mediaFolder1.setId(bucket.folderId);
            mediaFolder1.setCount(bucket.medias.size());
            // The folder takes its date and name from its newest item. A null folder name becomes
            // "" so that sortFolders can compare it.
            if (!bucket.medias.isEmpty()) {
                Media media = bucket.medias.get(0);
                mediaFolder1.setFirstMedia(media);
                mediaFolder1.setName(media.getFolderName() != null ? media.getFolderName() : "");
                mediaFolder1.setDate(media.getDate());
            } else {
                mediaFolder1.setName("unknown");
            }

            // The special folder names are matched exactly, including case.
            if ("Camera".equals(mediaFolder1.getName()))
                camera = mediaFolder1;
            else if ("Screenshots".equals(mediaFolder1.getName()))
                screenshots = mediaFolder1;
            else if ("Download".equals(mediaFolder1.getName()))
                download = mediaFolder1;
            else
                otherFolders.add(mediaFolder1);

        }

        // Fixed order after the all folder: Camera, Screenshots, Download, then the remaining
        // folders sorted by name.
        if (camera != null)
            folders.add(camera);
        if (screenshots != null)
            folders.add(screenshots);
        if (download != null)
            folders.add(download);
        if (!otherFolders.isEmpty()) {
            sortFolders(otherFolders);
            folders.addAll(otherFolders);
        }
        return folders;
    }

    public interface CancelSignal {
        boolean isCancelled();
    }

    /**
     * Mode 1 queries images and mode 2 queries videos; any other value returns an empty list
     * without querying MediaStore.
     */
    public static List<Media> queryMedia(Context context, int mode, CancelSignal signal) {
        if (mode == 1)
            return queryImages(context, signal);
        else if (mode == 2)
            return queryVideos(context, signal);
        return new ArrayList<>();
    }

    /**
     * Collects the media of one MediaStore bucket id while grouping.
     */
    private static class MediaBucket {
        public long folderId;
        public List<Media> medias = new ArrayList<>();

        public MediaBucket(long folderId) {
            this.folderId = folderId;
        }

        public void addMedia(Media media) {
            medias.add(media);
        }
    }

    @SuppressLint("Range")
    private static List<Media> queryImages(Context context, CancelSignal signal) {
        ArrayList<Media> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The index comments match the column numbers read below, so reordering this array
            // means changing the getX calls as well.
            String[] projection = new String[]{
                    /* 0 */ MediaStore.Images.Media.BUCKET_ID,
                    /* 1 */ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    /* 2 */ MediaStore.Images.Media.DATA,
                    /* 3 */ MediaStore.Images.Media.SIZE,
                    /* 4 */ MediaStore.Images.Media.DATE_MODIFIED /* 日期 */
            };
            String selection = MediaStore.Images.Media.SIZE + " > 0";
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        if (path == null)
                            continue;
                        long date = cursor.getLong(4);
                        // Scale the timestamp up to 13 digits (milliseconds)
                        if (date > 0) {
                            // Scales a seconds-based value up to 13 digits. For 1,234,567,890,
                            // log10 gives 9, rate is 3, and the date becomes 1,234,567,890,000.
                            // Values that already have 13 or more digits give a rate of 0 or less
                            // and are kept, and 0 stays 0.
                            int rate = 12 - (int) Math.log10(date);
                            if (rate > 0)
                                date *= (int) Math.pow(10, rate);
                        }

                        Media media = new Media(1);
                        media.setFolderId(cursor.getLong(0));
                        media.setFolderName(cursor.getString(1));
                        media.setData(path);
                        media.setSize(cursor.getLong(3));
                        media.setDate(date);
                        list.add(media);
                        // Cancellation is checked after the row is added, so a cancelled query
                        // returns the rows read so far, the current one included.
                        if (signal != null) {
                            if (signal.isCancelled()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logException("myout-queryPictureList", e);
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    @SuppressLint("Range")
    private static List<Media> queryVideos(Context context, CancelSignal signal) {
        ArrayList<Media> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    /* 0 */ MediaStore.Video.Media.BUCKET_ID,
                    /* 1 */ MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    /* 2 */ MediaStore.Video.Media.DATA,
                    /* 3 */ MediaStore.Video.Media.SIZE,
                    /* 4 */ MediaStore.Video.Media.DATE_MODIFIED /* 日期 */,
                    /* 5 */ MediaStore.Video.Media.DURATION /* 时长 */
            };
            String selection = MediaStore.Video.Media.SIZE + " > 0";
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        if (path == null)
                            continue;
                        long date = cursor.getLong(4);
                        // Scale the timestamp up to 13 digits (milliseconds)
                        if (date > 0) {
                            // The same digit scaling as in queryImages, so image and video dates
                            // compare on one scale.
                            int right = 12 - (int) Math.log10(date);
                            if (right > 0)
                                date *= (int) Math.pow(10, right);
                        }
                        Media media = new Media(2);
                        media.setFolderId(cursor.getLong(0));
                        media.setFolderName(cursor.getString(1));
                        media.setData(path);
                        media.setSize(cursor.getLong(3));
                        media.setDate(date);
                        media.setDuration((cursor.getInt(5)));
                        list.add(media);
                        if (signal != null) {
                            if (signal.isCancelled()) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logException("myout-queryVideoList", e);
        } finally {
            IoUtils.close(cursor);
        }

        return list;
    }

    /**
     * Sorts by name, ignoring case; every name must be non-null, which buildFolders makes sure of.
     */
    public static void sortFolders(List<MediaFolder> mediaFolders) {
        if (mediaFolders == null || mediaFolders.isEmpty()) {
            return;
        }
        Collections.sort(mediaFolders, new Comparator<MediaFolder>() {
            @Override
            public int compare(MediaFolder o1, MediaFolder o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    /**
     * Sorts newest first. It returns the sign of the long difference instead of casting it, so
     * large gaps cannot overflow an int result.
     */
    public static void sortMediaByDate(List<Media> medias) {
        if (medias == null || medias.isEmpty()) {
            return;
        }
        Collections.sort(medias, new Comparator<Media>() {
            @Override
            public int compare(Media o1, Media o2) {
                long time = o1.getDate() - o2.getDate();
                return time < 0 ? 1 : (time > 0 ? -1 : 0);
            }
        });
    }
}
