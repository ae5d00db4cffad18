package com.dortefen.crm.qudao;

/**
 * Styleable attribute arrays of the app's own custom views, declared in res/values/attrs_*.xml.
 */
public final class AppStyleAttrs {

    private AppStyleAttrs() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        /**
         * BouncyEditText attributes by index: 0 bouncyHint (string), 1 bouncyBorder (drawable),
         * 2 bouncyMagnifier (drawable), 3 bouncyCancel (boolean, shows the clear icon).
         */
        public static final int[] BouncyEditText = R.styleable.BouncyEditText;
    }
}
