// Stands in for the Gotye IM SDK's GotyeNotify (the real SDK is not served); the stand-in sends none.
package com.gotye.api;

public class GotyeNotify {
}
