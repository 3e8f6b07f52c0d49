/*
 * Describes a database to its base class: the tracked table "analytics_event_blob" with no shadow
 * or view tables, an open helper built from the configuration's context and name, an ordered list
 * of migration steps, and an empty spec set. Field m holds one lazily created d_2 instance shared
 * by every caller of p().
 */
package com.braintreepayments.api.core;

import android.content.Context;

import logging.c_2;
import logging.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.scope.a_2;
import app.scope.d_2;

import z6.b_2;
import z6.j_2;
import z6.p_2;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
   public volatile d_2 m;

   @Override
   public final j_2 d() {
      HashMap shadowTables = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      return new j_2(this, shadowTables, viewTables, "analytics_event_blob");
   }

   @Override
   public final e_2 e(b_2 configuration) {
      p_2 openHelper = new p_2(configuration, new ma.b_2(this), "312082ac4a200e3aa820a34e9dbf6e7a", "a938c8c551e4e2c52c551405340ca69d");
      Context context = configuration.a;
      String name = configuration.b;
      c_2 helperConfiguration = new c_2(context, name, openHelper, false, false);
      // The helper is created by configuration.c, not here, so this method only assembles its
      // configuration.
      return configuration.c.c(helperConfiguration);
   }

   @Override
   public final List f(Map autoMigrationSpecs) {
      ArrayList migrations = new ArrayList();
      migrations.add(new a_2(1, 2, 0));
      migrations.add(new a_2(2, 3, 1));
      migrations.add(new a_2(3, 4, 2));
      migrations.add(new a_2(4, 5, 3));
      migrations.add(new a_2(5, 6, 4));
      migrations.add(new a_2());
      migrations.add(new a_2(7, 8, 6));
      return migrations;
   }

   @Override
   public final Set h() {
      return new HashSet();
   }

   @Override
   public final Map i() {
      HashMap converters = new HashMap();
      converters.put(d_2.class, Collections.EMPTY_LIST);
      return converters;
   }

   // Lazily creates the DAO once, guarded by double-checked locking.
   @Override
   public final d_2 p() {
      // The fast path reads the volatile field without locking once the instance exists.
      if (this.m != null) {
         return this.m;
      } else {
         d_2 dao;
         synchronized(this) {
            // Checked again under the lock so two threads that both saw null create only one
            // instance.
            if (this.m == null) {
               this.m = new d_2(this);
            }

            dao = this.m;
         }

         return dao;
      }
   }
}
