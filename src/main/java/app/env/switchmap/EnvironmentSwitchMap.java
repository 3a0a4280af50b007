package app.env.switchmap;

import app.common.base.env.Environment;

// Maps environments to the case numbers of a switch over the environment.
public final class EnvironmentSwitchMap {
    public static final int[] $SwitchMap$app$common$base$env$Environment = new int[Environment.values().length];

    static {
        $SwitchMap$app$common$base$env$Environment[Environment.DEV.ordinal()] = 1;
        $SwitchMap$app$common$base$env$Environment[Environment.STG.ordinal()] = 2;
    }
}
