/*
 * Declares an empty class with no members or behaviour.
 */
package com.gallavan.browser.app.Activities;

public  class NewMyCollectsActivity {

}
