/*
 * Declares an empty class with no members and no superclass beyond Object.
 */
package com.app.classes;

public class MyFirebaseMessagingService {
}
