/*
 * Declares no fields or methods, so its instances carry no data beyond their identity.
 */
package com.mobile.androidapprecharge;

public class GridItem7 {
}
