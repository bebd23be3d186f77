// Stand-in (replacement) for com.baidu.sapi2.SapiConfiguration of the maker's sign-in SDK, which
// is not available. Written from this project's callers; not the maker's code.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;

/** The settings the sign-in is set up with; this stand-in keeps them and signs no one in. */
public final class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appKey;
    public final Domain environment;
    public final BindType socialBindType;
    public final LoginShareStrategy loginShareStrategy;
    public final SmsLoginConfig smsLoginConfig;
    public final String skin;
    public final boolean syncCacheOnInit;
    public final boolean debug;

    private SapiConfiguration(Builder b) {
        context = b.context;
        tpl = b.tpl;
        appId = b.appId;
        appKey = b.appKey;
        environment = b.environment;
        socialBindType = b.socialBindType;
        loginShareStrategy = b.loginShareStrategy;
        smsLoginConfig = b.smsLoginConfig;
        skin = b.skin;
        syncCacheOnInit = b.syncCacheOnInit;
        debug = b.debug;
    }

    public static final class SmsLoginConfig {
        public final Switch first;
        public final Switch second;
        public final Switch third;

        public SmsLoginConfig(Switch first, Switch second, Switch third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static final class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appKey;
        private Domain environment;
        private BindType socialBindType;
        private LoginShareStrategy loginShareStrategy;
        private SmsLoginConfig smsLoginConfig;
        private String skin;
        private boolean syncCacheOnInit;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        public Builder setSocialBindType(BindType type) {
            this.socialBindType = type;
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy strategy) {
            this.loginShareStrategy = strategy;
            return this;
        }

        public Builder smsLoginConfig(SmsLoginConfig config) {
            this.smsLoginConfig = config;
            return this;
        }

        public Builder skin(String url) {
            this.skin = url;
            return this;
        }

        public Builder syncCacheOnInit(boolean sync) {
            this.syncCacheOnInit = sync;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
