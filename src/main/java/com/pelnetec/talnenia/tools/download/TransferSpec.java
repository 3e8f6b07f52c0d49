/*
 * Empty interface that TransferSpecV2 implements, so code can hold any transfer spec under one
 * type.
 */
package com.pelnetec.talnenia.tools.download;

public interface TransferSpec {
}
