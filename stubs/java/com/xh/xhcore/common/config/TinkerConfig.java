// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: settings of the hot
// patch library, which is not part of this build, so they are only kept.
package com.xh.xhcore.common.config;

public class TinkerConfig {

    private boolean tinkerEnable;
    private boolean patchRestartOnScreenOff;
    private boolean patchRollbackOnScreenOff;

    public TinkerConfig setTinkerEnable(boolean enable) {
        this.tinkerEnable = enable;
        return this;
    }

    public TinkerConfig setPatchRestartOnScreenOff(boolean restart) {
        this.patchRestartOnScreenOff = restart;
        return this;
    }

    public TinkerConfig setPatchRollbackOnScreenOff(boolean rollback) {
        this.patchRollbackOnScreenOff = rollback;
        return this;
    }

    @Override
    public String toString() {
        return "TinkerConfig{enable=" + tinkerEnable + ", restartOnScreenOff=" + patchRestartOnScreenOff
                + ", rollbackOnScreenOff=" + patchRollbackOnScreenOff + '}';
    }
}
