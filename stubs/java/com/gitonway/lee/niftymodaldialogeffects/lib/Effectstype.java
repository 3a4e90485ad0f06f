// Stand-in for the NiftyDialogEffects library's effect types (not served by any registry); see README.
package com.gitonway.lee.niftymodaldialogeffects.lib;

/** How NiftyDialogBuilder brings its content in. */
public enum Effectstype {
    /** The content slides in from the left edge of the screen. */
    Slideleft
}
