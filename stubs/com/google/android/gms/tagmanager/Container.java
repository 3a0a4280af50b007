// Stand-in for Google Tag Manager v4's Container (play-services-tagmanager, served at no version): the default
// container, which holds no values.
package com.google.android.gms.tagmanager;

public class Container {
}
