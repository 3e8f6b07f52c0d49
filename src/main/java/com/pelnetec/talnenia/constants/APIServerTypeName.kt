/*
 * Pairs each server kind with a lowercase name, with no lookup from name back to constant.
 */
package com.pelnetec.talnenia.constants

enum class APIServerTypeName(var typeName: String) {
    BootStrap("bootstrap"),
    API("api"),
    SYNC("sync"),
    Event("event"),;
}
