package com.pelnetec.talnenia.ui.reader.readium

/**
 * Un coup de pagination effectif.
 *  - [trigger] : canal d'entrée du coup de pagination ;
 *  - [fromPage] / [toPage] / [pageCount] / [crossedResource] : emplacement ;
 *  - [gestureSeq] / [turnSeq] : numéros de séquence du geste et du coup ;
 *  - [msSinceTrigger] : délai depuis le déclencheur ;
 *  - [gestureDx] / [gestureMs] / [scrollX] / [viewWidth] : métriques
 *    géométriques du geste ;
 *  - [aligned] / [suspect] : contrôle d'alignement du défilement.
 */
internal data class Turn(
    val trigger: TurnSource,
    val fromPage: Int,
    val toPage: Int,
    val pageCount: Int,
    val crossedResource: Boolean,
    val gestureSeq: Int,
    val turnSeq: Int,
    val msSinceTrigger: Long,
    val gestureDx: Int,
    val gestureMs: Long,
    val scrollX: Int,
    val viewWidth: Int,
    val aligned: Boolean?,
    val suspect: TurnAlignment,
)
