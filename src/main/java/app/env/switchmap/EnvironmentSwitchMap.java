package app.env.switchmap;

import app.config.environment.BuildEnvironment;

// Maps environments to the case numbers of a switch over the environment.
public final class EnvironmentSwitchMap {
    /**
     * Indexed by ordinal. DEV holds 1 and STG holds 2. Every other environment stays 0, which no
     * case matches.
     */
    public static final int[] $SwitchMap$app$common$base$env$Environment = new int[BuildEnvironment.values().length];

    static {
        $SwitchMap$app$common$base$env$Environment[BuildEnvironment.DEV.ordinal()] = 1;
        $SwitchMap$app$common$base$env$Environment[BuildEnvironment.STG.ordinal()] = 2;
    }
}
