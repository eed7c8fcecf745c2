/*
 * Holds everything one ConfigLoader needs: the id, mode flags, config and version sources, version
 * comparator, app-version validator and callback. Builder.build checks the required parts and
 * fills in a default validator before copying them into a new instance. Afterwards clearCallback
 * is the only method that changes a field.
 */
package online.torranor;

public class LoaderConfig<A, B> {
    /**
     * ConfigLoader uses this id as the key when recording statistics.
     */
    private String configId;
    /**
     * When true, LocalFirstTask returns after delivering local data and never queues an online
     * request.
     */
    private boolean localOnly;
    /**
     * Routes execute2 to OnlyOnlineTask. Because execute2 checks this flag first and that task
     * never reads localOnly, this flag wins when both are set.
     */
    private boolean onlineOnly;
    /**
     * Defaults to true, so results are posted to the main thread unless this is changed.
     */
    private boolean callbackOnMain = true;

    // 数据配置文件处理器
    private ConfigSource<B> configSource;
    // 版本配置文件处理器
    private ConfigSource<A> versionSource;
    // 版本大小比较算法
    private VersionOperator<A> versionOperator;
    // app版本有效性判断接口
    private VersionValidator<A> appVersionValidator;
    // 回调
    private ConfigCallback<B> callback;

    public VersionValidator<A> getAppVersionValidator() {
        return appVersionValidator;
    }

    public ConfigSource<B> getConfigSource() {
        return configSource;
    }

    public String getConfigId() {
        return configId;
    }

    public ConfigCallback<B> getCallback() {
        return callback;
    }

    public ConfigSource<A> getVersionSource() {
        return versionSource;
    }

    public VersionOperator<A> getVersionOperator() {
        return versionOperator;
    }

    public boolean isCallbackOnMain() {
        return callbackOnMain;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    /**
     * Called by ConfigLoader.cancel, so any later delivery finds no callback and does nothing.
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Mirrors the config's fields with the same defaults, and build copies them across.
     */
    public final static class Builder<A, B> {

        private String configId;
        private boolean localOnly;
        private boolean onlineOnly;
        private boolean callbackOnMain = true;
        private ConfigSource<B> configSource;
        private ConfigSource<A> versionSource;
        private VersionOperator<A> versionOperator;
        private ConfigCallback<B> callback;
        private VersionValidator<A> appVersionValidator;

        public Builder<A, B> setConfigSource(ConfigSource<B> configSource) {
            this.configSource = configSource;
            return this;
        }

        public Builder<A, B> setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        public Builder<A, B> setCallback(ConfigCallback<B> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<A, B> setVersionSource(ConfigSource<A> versionSource) {
            this.versionSource = versionSource;
            return this;
        }

        public Builder<A, B> setVersionOperator(VersionOperator<A> versionOperator) {
            this.versionOperator = versionOperator;
            return this;
        }

        /**
         * A missing id, config source, version source or operator throws IllegalArgumentException.
         * The callback may be null, and then deliveries do nothing. A missing validator becomes
         * DefaultVersionValidator; it is stored in the builder too, so later builds reuse that one
         * instance.
         */
        public LoaderConfig<A, B> build() {
            if (this.configId == null) {
                throw new IllegalArgumentException("id can not be null!");
            }
            if (this.configSource == null) {
                throw new IllegalArgumentException("configHandler can not be null!");
            }
            if (this.versionSource == null) {
                throw new IllegalArgumentException("versionHandler can not be null!");
            }
            if (this.versionOperator == null) {
                throw new IllegalArgumentException("versionOperator can not be null!");
            }
            if (this.appVersionValidator == null) {
                this.appVersionValidator = new DefaultVersionValidator<>();
            }
            LoaderConfig<A, B> config = new LoaderConfig<>();
            config.configId = this.configId;
            config.localOnly = this.localOnly;
            config.onlineOnly = this.onlineOnly;
            config.configSource = this.configSource;
            config.versionSource = this.versionSource;
            config.versionOperator = this.versionOperator;
            config.callbackOnMain = this.callbackOnMain;
            config.callback = this.callback;
            config.appVersionValidator = this.appVersionValidator;
            return config;
        }
    }
}
