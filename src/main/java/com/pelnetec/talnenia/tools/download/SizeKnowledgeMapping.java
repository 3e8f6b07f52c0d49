/*
 * Maps SizeKnowledge ordinals to case numbers 1 to 3 in declaration order. Each store has its own
 * try block, so a constant missing at run time leaves only its own slot at 0.
 */
package com.pelnetec.talnenia.tools.download;

// Ordinal lookup table for switches over SizeKnowledge.
public abstract class SizeKnowledgeMapping {

   public static final int[] $SwitchMap$com$pelnetec$talnenia$tools$download$SizeKnowledge;

   static {
      int[] map = new int[SizeKnowledge.values().length];
      try {
         map[SizeKnowledge.KNOWN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[SizeKnowledge.PARTIAL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[SizeKnowledge.UNKNOWN.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$tools$download$SizeKnowledge = map;
   }
}
