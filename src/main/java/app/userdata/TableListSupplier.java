/*
 * Maps an integer id, fixed at construction, to the listener lists that the change named by that
 * id must reach, as a kotlin Function0 that works the answer out again on each invoke. invoke
 * reads the CopyOnWriteArrayList fields of database.syncDatabase.syncDao when it is called, so
 * lists that are filled in or replaced after construction are still picked up. Ids that select a
 * single list return that field object itself. The other ids pass between 2 and 22 fields through
 * successive q_2.concat calls, each call taking one field and the previous result. Several ids run
 * identical chains, and one field, queryListeners49 for example, can be gathered by more than one
 * id.
 */
package app.userdata;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;
import ws.q_2;

/**
 * Collects the listener lists that have to be notified for the change selected by {@link #id}.
 */
public final class TableListSupplier implements Function0 {

    /**
     * Chooses the branch of invoke. Values 0 to 28 have their own cases, and every other int,
     * negative values included, goes to the default chain. Because the field is final, a given
     * supplier reads the same fields in the same order each time it is invoked.
     */
    public final int id;
    /**
     * Only its syncDatabase reference is used. Every list is read through
     * database.syncDatabase.syncDao, not from this dao's own fields, so a null syncDatabase makes
     * invoke throw NullPointerException on its first field access.
     */
    public final SyncDao database;

    /**
     * The dao comes before the id here, the reverse of the field order. Nothing is read at
     * construction, so a supplier can be created before the listener fields are set, as long as
     * they are set by the first invoke.
     */
    public TableListSupplier(SyncDao syncDao, int i) {
        this.id = i;
        this.database = syncDao;
    }

    /**
     * The result is an Object of two shapes. Cases 1, 10, 11, 23 and 24 return a
     * CopyOnWriteArrayList field of the dao as it is. Every other branch returns the value of its
     * last q_2.concat call, which is declared as ArrayList. Callers that cast the result have to allow
     * for both.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Ids that share a chain: 0, 6, 7, 8 and 21 (nine fields); 2 and 3 (fifteen); 5, 17 and 22
        // (twenty-two); 12 and 28 (eleven); 13 and 16 (four); 15, 18 and 19 (eight). Every other
        // id has a chain of its own. Editing one member of a group without its twins makes ids
        // that now behave the same start to differ.
        switch (this.id) {
            // Nine fields: queryListeners42 is the starting list, and 46, 48, 47, 45, 54, 49, 41
            // and 53 follow. That makes eight q_2.concat calls.
            case 0:
                {
                    SyncDao dao = this.database;
                    // queries is the syncDao reached through the SyncDatabase, not dao itself. The
                    // first two fields are read from it.
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    // This first call takes the raw queryListeners42 field as its second argument.
                    // From here on, each call receives the field named in it first and the
                    // previous ArrayList second, so the order of the steps decides what q_2.concat
                    // sees at each step.
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    // current re-reads the same dao.syncDatabase.syncDao path as queries, and all
                    // remaining steps of this chain use it.
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners54, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners49, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    // Only this last result leaves the method. The intermediate ArrayLists are
                    // held in locals only and are not stored in any field.
                    return q_2.concat(current.queryListeners53, list7);
                }
            case 1:
                // This returns the dao's own queryListeners93 object, not an ArrayList, so any add
                // or remove a caller makes on the result changes that field for every later
                // reader. No other id reaches this field.
                return this.database.syncDatabase.syncDao.queryListeners93;
            // Fifteen fields, starting from queryListeners31. queryListeners16 through
            // queryListeners22 here also belong to the twenty-two-field chain of ids 5, 17 and 22,
            // so those seven fields are gathered by five ids in all.
            case 2:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners31;
                    ArrayList list1 = q_2.concat(queries.queryListeners17, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners96, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners19, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners34, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners21, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners30, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners94, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners32, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners35, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners16, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners20, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners18, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners33, list12);
                    return q_2.concat(current.queryListeners22, list13);
                }
            // The same fifteen fields, in the same order of calls, as case 2.
            case 3:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners31;
                    ArrayList list1 = q_2.concat(queries.queryListeners17, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners96, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners19, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners34, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners21, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners30, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners94, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners32, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners35, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners16, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners20, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners18, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners33, list12);
                    return q_2.concat(current.queryListeners22, list13);
                }
            // Five fields: queryListeners95 starts the chain, then 96, 90, 89 and 88.
            // queryListeners96 is also third in the chain of ids 2 and 3, so that field is reached
            // from three ids.
            case 4:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners95;
                    ArrayList list = q_2.concat(queries.queryListeners96, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners90, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners89, list1);
                    return q_2.concat(current.queryListeners88, list2);
                }
            // The longest chain: twenty-two fields and twenty-one q_2.concat calls, starting from
            // queryListeners17. Ids 17 and 22 repeat it step for step.
            case 5:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners17;
                    ArrayList list = q_2.concat(queries.queryListeners10, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners39, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners15, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners19, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners12, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners21, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners14, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners29, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners87, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners09, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners57, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners11, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners16, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners13, list12);
                    ArrayList list14 = q_2.concat(current.queryListeners36, list13);
                    ArrayList list15 = q_2.concat(current.queryListeners20, list14);
                    ArrayList list16 = q_2.concat(current.queryListeners38, list15);
                    ArrayList list17 = q_2.concat(current.queryListeners18, list16);
                    ArrayList list18 = q_2.concat(current.queryListeners22, list17);
                    ArrayList list19 = q_2.concat(current.queryListeners23, list18);
                    return q_2.concat(current.queryListeners37, list19);
                }
            // A copy of the id 0 chain, running from queryListeners42 to queryListeners53.
            case 6:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners54, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners49, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    return q_2.concat(current.queryListeners53, list7);
                }
            // The id 0 chain again. Ids 6, 7 and 8 differ only in the value that selects them.
            case 7:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners54, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners49, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    return q_2.concat(current.queryListeners53, list7);
                }
            // The third repeat in a row of the id 0 chain, with the same nine fields in the same
            // order.
            case 8:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners54, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners49, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    return q_2.concat(current.queryListeners53, list7);
                }
            // Four fields: 81, 74, 75 and 82. queryListeners81 and queryListeners82 are also the
            // second and last fields of ids 13 and 16, so those two fields are gathered for three
            // ids. The final step reads syncDatabase.syncDao directly instead of through a saved
            // local.
            case 9:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners81;
                    ArrayList list = q_2.concat(queries.queryListeners74, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners75, list);
                    return q_2.concat(syncDatabase.syncDao.queryListeners82, list1);
                }
            // Like case 1, this returns the field object itself, here queryListeners78, which
            // appears in no chain.
            case 10:
                return this.database.syncDatabase.syncDao.queryListeners78;
            // The same kind of branch for queryListeners77, and only id 11 reaches that field.
            case 11:
                return this.database.syncDatabase.syncDao.queryListeners77;
            // Eleven fields. The first five, 42, 46, 48, 47 and 45, match the id 0 chain. After
            // that it runs 43, 36, 41, 44, 55, 37, where the id 0 chain runs 54, 49, 41, 53. Case
            // 28 repeats this chain.
            case 12:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners43, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners36, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners44, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners55, list8);
                    return q_2.concat(current.queryListeners37, list9);
                }
            // Four fields: queryListeners59 starts, then 81, 60 and 82. Case 16 is identical.
            case 13:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners59;
                    ArrayList list1 = q_2.concat(queries.queryListeners81, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners60, list1);
                    return q_2.concat(syncDatabase.syncDao.queryListeners82, list2);
                }
            // Nine fields, starting from queryListeners28, then 17, 27, 87, 25, 57, 16, 22 and 26.
            // Its 28, 27 and 26 also appear in the four-field chain of id 25, with 28 leading both
            // chains.
            case 14:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners28;
                    ArrayList list1 = q_2.concat(queries.queryListeners17, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners27, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners87, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners25, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners57, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners16, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners22, list6);
                    return q_2.concat(current.queryListeners26, list7);
                }
            // Eight fields numbered 01 to 08, used in the order 08, 01, 02, 07, 05, 04, 03, 06.
            // Ids 18 and 19 repeat this order, and none of these eight fields appears in any other
            // chain.
            case 15:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners08;
                    ArrayList list = q_2.concat(queries.queryListeners01, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners02, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners07, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners05, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners04, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners03, list4);
                    return q_2.concat(current.queryListeners06, list5);
                }
            // The same four-field chain as case 13, from queryListeners59 to queryListeners82.
            case 16:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners59;
                    ArrayList list1 = q_2.concat(queries.queryListeners81, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners60, list1);
                    return q_2.concat(syncDatabase.syncDao.queryListeners82, list2);
                }
            // The same twenty-two-field chain as case 5.
            case 17:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners17;
                    ArrayList list = q_2.concat(queries.queryListeners10, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners39, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners15, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners19, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners12, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners21, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners14, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners29, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners87, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners09, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners57, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners11, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners16, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners13, list12);
                    ArrayList list14 = q_2.concat(current.queryListeners36, list13);
                    ArrayList list15 = q_2.concat(current.queryListeners20, list14);
                    ArrayList list16 = q_2.concat(current.queryListeners38, list15);
                    ArrayList list17 = q_2.concat(current.queryListeners18, list16);
                    ArrayList list18 = q_2.concat(current.queryListeners22, list17);
                    ArrayList list19 = q_2.concat(current.queryListeners23, list18);
                    return q_2.concat(current.queryListeners37, list19);
                }
            // The same eight-field chain as case 15.
            case 18:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners08;
                    ArrayList list = q_2.concat(queries.queryListeners01, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners02, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners07, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners05, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners04, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners03, list4);
                    return q_2.concat(current.queryListeners06, list5);
                }
            // The third copy of the case 15 chain, in the same call order.
            case 19:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners08;
                    ArrayList list = q_2.concat(queries.queryListeners01, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners02, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners07, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners05, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners04, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners03, list4);
                    return q_2.concat(current.queryListeners06, list5);
                }
            // Seventeen fields, starting from queryListeners17. Fields 63 to 70 and 72 appear only
            // here. The others, 17, 15, 21, 14, 87, 36, 18 and 37, are shared with the chain of
            // ids 5, 17 and 22, in a different order.
            case 20:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners17;
                    ArrayList list = q_2.concat(queries.queryListeners63, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners15, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners67, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners21, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners14, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners87, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners36, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners70, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners65, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners64, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners18, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners68, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners69, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners66, list12);
                    ArrayList list14 = q_2.concat(current.queryListeners37, list13);
                    return q_2.concat(current.queryListeners72, list14);
                }
            // The fifth copy of the id 0 chain, after ids 0, 6, 7 and 8.
            case 21:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners54, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners49, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    return q_2.concat(current.queryListeners53, list7);
                }
            // The third copy of the twenty-two-field chain of case 5.
            case 22:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners17;
                    ArrayList list = q_2.concat(queries.queryListeners10, listeners);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list1 = q_2.concat(syncDatabase.syncDao.queryListeners39, list);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list2 = q_2.concat(current.queryListeners15, list1);
                    ArrayList list3 = q_2.concat(current.queryListeners19, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners12, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners21, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners14, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners29, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners87, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners09, list8);
                    ArrayList list10 = q_2.concat(current.queryListeners57, list9);
                    ArrayList list11 = q_2.concat(current.queryListeners11, list10);
                    ArrayList list12 = q_2.concat(current.queryListeners16, list11);
                    ArrayList list13 = q_2.concat(current.queryListeners13, list12);
                    ArrayList list14 = q_2.concat(current.queryListeners36, list13);
                    ArrayList list15 = q_2.concat(current.queryListeners20, list14);
                    ArrayList list16 = q_2.concat(current.queryListeners38, list15);
                    ArrayList list17 = q_2.concat(current.queryListeners18, list16);
                    ArrayList list18 = q_2.concat(current.queryListeners22, list17);
                    ArrayList list19 = q_2.concat(current.queryListeners23, list18);
                    return q_2.concat(current.queryListeners37, list19);
                }
            // This returns queryListeners58 itself, not an ArrayList, so callers that cast the
            // result must accept the field's CopyOnWriteArrayList type.
            case 23:
                return this.database.syncDatabase.syncDao.queryListeners58;
            // The same single-field shape for queryListeners73, which only id 24 reaches.
            case 24:
                return this.database.syncDatabase.syncDao.queryListeners73;
            // Four fields: 28, 27, 24 and 26. This case takes syncDatabase straight from
            // this.database instead of through a dao local, but the lists come from the same
            // syncDatabase.syncDao path as in every other case.
            case 25:
                {
                    SyncDatabase syncDatabase = this.database.syncDatabase;
                    SyncDao queries = syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners28;
                    ArrayList list1 = q_2.concat(queries.queryListeners27, list);
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners24, list1);
                    return q_2.concat(syncDatabase.syncDao.queryListeners26, list2);
                }
            // Five fields: 51, 50, 52, 56 and 49. queryListeners49 is also gathered by the id 0
            // chain and by the default branch.
            case 26:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners51;
                    ArrayList list1 = q_2.concat(queries.queryListeners50, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners52, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners56, list2);
                    return q_2.concat(current.queryListeners49, list3);
                }
            // The shortest combined chain, a single q_2.concat call with queryListeners79 first
            // and queryListeners80 second. Its result is therefore an ArrayList, unlike the
            // branches that return one field.
            case 27:
                {
                    SyncDao queries = this.database.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners80;
                    return q_2.concat(queries.queryListeners79, listeners);
                }
            // The same eleven-field chain as case 12.
            case 28:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList list = queries.queryListeners42;
                    ArrayList list1 = q_2.concat(queries.queryListeners46, list);
                    SyncDatabase syncDatabase = dao.syncDatabase;
                    ArrayList list2 = q_2.concat(syncDatabase.syncDao.queryListeners48, list1);
                    SyncDao current = syncDatabase.syncDao;
                    ArrayList list3 = q_2.concat(current.queryListeners47, list2);
                    ArrayList list4 = q_2.concat(current.queryListeners45, list3);
                    ArrayList list5 = q_2.concat(current.queryListeners43, list4);
                    ArrayList list6 = q_2.concat(current.queryListeners36, list5);
                    ArrayList list7 = q_2.concat(current.queryListeners41, list6);
                    ArrayList list8 = q_2.concat(current.queryListeners44, list7);
                    ArrayList list9 = q_2.concat(current.queryListeners55, list8);
                    return q_2.concat(current.queryListeners37, list9);
                }
            // Reached by every id outside 0 to 28, for example 29 or -1, so an unexpected id still
            // yields a result instead of failing. The chain is queryListeners91, then 49 and 41,
            // and the last two are also in the id 0 chain.
            default:
                {
                    SyncDao dao = this.database;
                    SyncDao queries = dao.syncDatabase.syncDao;
                    CopyOnWriteArrayList listeners = queries.queryListeners91;
                    ArrayList list = q_2.concat(queries.queryListeners49, listeners);
                    // This final step goes back through dao.syncDatabase.syncDao instead of
                    // reusing queries, and it reads the same path.
                    return q_2.concat(dao.syncDatabase.syncDao.queryListeners41, list);
                }
        }
    }
}
