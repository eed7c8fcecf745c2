/*
 * Loads a versioned configuration from three places: bundled assets, a copy called "sdcard" in the
 * code, and an online source. It uses the sources, version comparator and validator held in a
 * LoaderConfig. execute2 picks one of two paths. Online-only configs run OnlyOnlineTask on the
 * network executor, which ends with one delivery. All other configs run LocalFirstTask on the IO
 * executor, which delivers the local result and may queue OnlineTask for a second one. Every task
 * ends in deliver, and the shared CancelToken lets cancel stop later online steps and callbacks.
 */
package online.torranor;

import android.util.Log;

import d8.CancelToken;
import d8.ExceptionFormatter;
import d8.Logger2;
import d8.MainHandler;

import app.executor.ThreadPools;

public class ConfigLoader<A, B> {

    private final LoaderConfig<A, B> loaderConfig;
    /**
     * One token is shared by every task this loader starts. Tasks check it before online steps and
     * before calling back, and pass it into the online loads.
     */
    private final CancelToken cancelToken;

    public ConfigLoader(LoaderConfig<A, B> loaderConfig) {
        this.loaderConfig = loaderConfig;
        this.cancelToken = new CancelToken();
    }

    /**
     * Statistics are recorded before the cancel check, so a cancelled run is still counted even
     * though its callback is skipped. When callbackOnMain is false, the callback runs on the
     * worker thread that finished the task.
     */
    private void deliver(final LoadResult<B> loadResult, final boolean recordStatistics) {
        Runnable task = new Runnable() {
            public void run() {
                if (recordStatistics) {
                    ConfigStatistics.getInstance().record(loaderConfig.getConfigId());
                }
                if (!cancelToken.isCancelled()) {
                    ConfigCallback<B> callback = loaderConfig.getCallback();
                    if (callback != null) {
                        callback.onResult(loadResult);
                    }
                }
            }
        };
        if (loaderConfig.isCallbackOnMain()) {
            MainHandler.getInstance().post(task);
        } else {
            task.run();
        }
    }

    /**
     * A second call does nothing. Clearing the callback as well as setting the token also drops
     * the callback reference held in the config.
     */
    public void cancel() {
        if (!cancelToken.isCancelled()) {
            cancelToken.cancel();
            loaderConfig.clearCallback();
        }
    }

    /**
     * Each call starts a new task with its own LoadResult. Because the token is shared, runs
     * started after cancel still load data but never reach the callback.
     */
    public void execute2() {
        if (loaderConfig.isOnlineOnly()) {
            ThreadPools.getNetExecutor().execute(new OnlyOnlineTask());
        } else {
            ThreadPools.getIoExecutor().execute(new LocalFirstTask());
        }
    }

    private final class LocalFirstTask implements Runnable {

        @Override
        public void run() {
            // Becomes false once an online task is queued, so the statistics are recorded by that
            // task's delivery instead of this one.
            boolean isNeedStatistics = true;
            final LoadResult<B> loadResult = new LoadResult<>();
            try {
                A assetsVersion = loaderConfig.getVersionSource().loadFromAssets();
                // Without an assets version there is no baseline to compare against, so the task
                // fails before looking at the sdcard.
                if (assetsVersion == null) {
                    // assets版本文件加载异常
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("No version found from assets!"));
                    return;
                }
                A sdcardVersion = loaderConfig.getVersionSource().loadFromSdcard();
                // The sdcard copy counts only when it is strictly newer than assets. Examples:
                // assets 3 and sdcard 3 means assets are used. Sdcard 5 that is valid for the app
                // means its config is tried, with source 1. Sdcard 5 that is not valid sets
                // needUpdate and assets are used.
                if (sdcardVersion != null && loaderConfig.getVersionOperator().compare(sdcardVersion, assetsVersion) > 0) {
                    // sdcard版本需要大于assets版本才有效
                    if (loaderConfig.getAppVersionValidator().isValid(sdcardVersion)) {
                        // sdcard文件有效
                        B sdcardConfig = loaderConfig.getConfigSource().loadFromSdcard();
                        if (sdcardConfig != null) {
                            // 从sdcard成功获取
                            loadResult.setSource(1);
                            loadResult.setStatus(1);
                            loadResult.setData(sdcardConfig);
                        }
                    } else {
                        loadResult.setNeedUpdate(true);
                    }
                }
                // The status is still not 1 when the sdcard was skipped or invalid, or when its
                // config came back null. Assets data is the fallback here, and a null result at
                // this point is a failure.
                if (loadResult.getStatus() != 1) {
                    // 从sdcard加载失败，直接从assets加载
                    B assetsConfig = loaderConfig.getConfigSource().loadFromAssets();
                    if (assetsConfig == null) {
                        // assets数据文件加载异常
                        loadResult.setStatus(0);
                        loadResult.setException(new LoadException("No data found from assets!"));
                        return;
                    }
                    loadResult.setSource(0);
                    loadResult.setStatus(1);
                    loadResult.setData(assetsConfig);
                }
                // Local-only configs stop with the local result; the return still passes through
                // finally, so that result is delivered.
                if (loaderConfig.isLocalOnly()) {
                    // 只使用本地数据，不再执行在线请求
                    return;
                }
                // 判断是否需要执行在线请求
                boolean requestOnlineVersion = (sdcardVersion == null || loaderConfig.getVersionOperator().shouldRequestOnline(sdcardVersion));
                if (Logger2.debug) {
                    Log.e("OnlineConfigHelper", "requestOnlineVersion :" + requestOnlineVersion);
                }
                if (requestOnlineVersion) {
                    isNeedStatistics = false;
                    // The online baseline repeats the sdcard test above: the sdcard version only
                    // if it is newer than assets and valid, otherwise the assets version. This
                    // does not depend on whether the sdcard config actually loaded.
                    A lastVersion = assetsVersion;
                    if (sdcardVersion != null && loaderConfig.getVersionOperator().compare(sdcardVersion, assetsVersion) > 0 && loaderConfig.getAppVersionValidator().isValid(sdcardVersion)) {
                        // 在线请求时，以原来sdcard版本作为判断条件
                        lastVersion = sdcardVersion;
                    }
                    // The online task is queued before finally delivers the local result. The
                    // callback can therefore get the local data and also a separate result from
                    // OnlineTask, produced on another thread.
                    ThreadPools.getNetExecutor().execute(new OnlineTask(lastVersion));
                }
            } catch (Exception e) {
                // Any exception, including ones from the sources, becomes a failed result carrying
                // the formatted message.
                loadResult.setStatus(0);
                loadResult.setException(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                deliver(loadResult, isNeedStatistics);
            }
        }
    }

    /**
     * Fetches the online version and, only if it is newer than lastVersion and valid for the app,
     * the online config. Its results carry source 2 and always record statistics.
     */
    private final class OnlineTask implements Runnable {

        private final A lastVersion;

        public OnlineTask(A lastVersion) {
            this.lastVersion = lastVersion;
        }

        @Override
        public void run() {
            final LoadResult<B> loadResult = new LoadResult<>();
            loadResult.setSource(2);
            try {
                // Returns on cancellation still pass through finally. deliver then skips the
                // callback because the token is set.
                if (cancelToken.isCancelled()) {
                    return;
                }
                A versionFromOnline = loaderConfig.getVersionSource().loadOnline(cancelToken, true);
                if (versionFromOnline == null) {
                    // 获取在线版本不成功
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("OnlineTask Online version load failed!"));
                    return;
                }
                if (cancelToken.isCancelled()) {
                    return;
                }
                if (Logger2.debug) {
                    Log.e("OnlineConfigHelper", "OnlineTask lastVersion :" + lastVersion);
                    Log.e("OnlineConfigHelper", "OnlineTask versionFromOnline :" + versionFromOnline);
                }
                // 以上一次更新在线数据的版本做对比，此次请求数据在线数据只要比此版本高，可以继续加载数据，否则代表数据为最新数据
                if (loaderConfig.getVersionOperator().compare(versionFromOnline, lastVersion) <= 0) {
                    loadResult.setStatus(0);
                    loaderConfig.getVersionOperator().setLastRequestTime(System.currentTimeMillis());
                    loaderConfig.getVersionSource().commit();
                    loadResult.setException(new LoadException("OnlineTask Online version is not changed!"));
                    return;
                }
                // 判断在线版本文件是否满足app需求，如果不满足，不加载数据文件
                if (!loaderConfig.getAppVersionValidator().isValid(versionFromOnline)) {
                    loadResult.setStatus(0);
                    loaderConfig.getVersionOperator().setLastRequestTime(System.currentTimeMillis());
                    loaderConfig.getVersionSource().commit();
                    loadResult.setNeedUpdate(true);
                    loadResult.setException(new LoadException("OnlineTask Online app version is not valid!"));
                    return;
                }
                B configFromOnline = loaderConfig.getConfigSource().loadOnline(cancelToken, false);
                // When the online config is null, the request time is not updated on this path.
                if (configFromOnline == null) {
                    // 获取在线数据不成功
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("OnlineTask Online config load failed!"));
                } else {
                    loaderConfig.getVersionOperator().setLastRequestTime(System.currentTimeMillis());
                    loaderConfig.getVersionSource().commit();
                    loadResult.setStatus(1);
                    loadResult.setData(configFromOnline);
                }
            } catch (Exception e) {
                // The version source is committed even on exception, without a new request time
                // being set first.
                loaderConfig.getVersionSource().commit();
                loadResult.setStatus(0);
                loadResult.setException(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                deliver(loadResult, true);
            }
        }
    }

    /**
     * Compares the online version with the best local candidate. Online data is loaded only when
     * the online version is newer and valid; otherwise the local candidate's data is loaded, so
     * one result covers both cases.
     */
    private final class OnlyOnlineTask implements Runnable {

        @Override
        public void run() {
            final LoadResult<B> loadResult = new LoadResult<>();
            loadResult.setSource(2);
            try {
                if (cancelToken.isCancelled()) {
                    return;
                }
                A assetsVersion = loaderConfig.getVersionSource().loadFromAssets();
                if (assetsVersion == null) {
                    // assets版本文件加载异常
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("OnlyOnlineTask No version found from assets!"));
                    return;
                }
                // The candidate is the assets version unless the sdcard version is newer and
                // valid. Example: assets 3 with an invalid sdcard 5 sets needUpdate and keeps
                // candidate 3.
                A version = assetsVersion;
                A sdcardVersion = loaderConfig.getVersionSource().loadFromSdcard();
                if (sdcardVersion != null && loaderConfig.getVersionOperator().compare(sdcardVersion, assetsVersion) > 0) {
                    // sdcard版本大于assets版本时，以sdcard版本作为候选版本
                    version = sdcardVersion;
                    // 判断sdcard版本的app有效性，无效情况下，仍需向app更新
                    if (!loaderConfig.getAppVersionValidator().isValid(version)) {
                        loadResult.setNeedUpdate(true);
                        // 本质上也是以assets作为候选版本
                        version = assetsVersion;
                    }
                }
                // 获取在线版本
                A versionFromOnline = loaderConfig.getVersionSource().loadOnline(cancelToken, true);
                if (versionFromOnline == null) {
                    // 获取在线版本不成功
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("OnlyOnlineTask Online version load failed!"));
                    return;
                }
                if (cancelToken.isCancelled()) {
                    return;
                }
                // 在线版本是否已经更新
                boolean isOnlineVersionNewer = (loaderConfig.getVersionOperator().compare(versionFromOnline, version) > 0);
                // 在线版本是否有效
                boolean isOnlineVersionAppValid = loaderConfig.getAppVersionValidator().isValid(versionFromOnline);

                // Example with candidate 5: online 5 is not newer, so local data is used. Online 7
                // that is invalid sets needUpdate and also falls back to local data. Online 7 that
                // is valid goes on to load the online config.
                if (isOnlineVersionNewer && !isOnlineVersionAppValid) {
                    // app需要升级
                    loadResult.setNeedUpdate(true);
                }
                if (!isOnlineVersionNewer || !isOnlineVersionAppValid) {
                    // 在线版本未更新或无效，使用本地数据即可
                    B configData;
                    String tips;
                    // A reference comparison is enough here, because version was assigned either
                    // the assetsVersion object or the sdcardVersion object.
                    if (version == assetsVersion) {
                        // 使用assets数据
                        configData = loaderConfig.getConfigSource().loadFromAssets();
                        loadResult.setSource(0);
                        tips = "assets";
                    } else {
                        // 使用sdcard数据
                        configData = loaderConfig.getConfigSource().loadFromSdcard();
                        loadResult.setSource(1);
                        tips = "sdcard";
                    }
                    // A successful local load also stores the request time and commits. Null data
                    // fails with a message naming the source that was tried.
                    if (configData != null) {
                        loaderConfig.getVersionOperator().setLastRequestTime(System.currentTimeMillis());
                        loaderConfig.getVersionSource().commit();
                        loadResult.setStatus(1);
                        loadResult.setData(configData);
                    } else {
                        loadResult.setStatus(0);
                        loadResult.setException(new LoadException("OnlyOnlineTask load data from " + tips + " failed"));
                    }
                    return;
                }
                // 从在线加载数据
                B configFromOnline = loaderConfig.getConfigSource().loadOnline(cancelToken, false);
                if (configFromOnline == null) {
                    // 获取在线数据不成功
                    loadResult.setStatus(0);
                    loadResult.setException(new LoadException("OnlyOnlineTask Online config load failed!"));
                } else {
                    loaderConfig.getVersionOperator().setLastRequestTime(System.currentTimeMillis());
                    loaderConfig.getVersionSource().commit();
                    loadResult.setStatus(1);
                    loadResult.setData(configFromOnline);
                }
            } catch (Exception e) {
                // As in OnlineTask, an exception still commits the version source before the
                // failed result is delivered.
                loaderConfig.getVersionSource().commit();
                loadResult.setStatus(0);
                loadResult.setException(new LoadException(ExceptionFormatter.format(e)));
            } finally {
                deliver(loadResult, true);
            }
        }
    }
}
