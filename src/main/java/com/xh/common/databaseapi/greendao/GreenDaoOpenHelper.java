/*
 * Opens the greenDAO database and brings an older schema up to date by running numbered migration
 * steps. A static sorted table maps each schema version from 1 to 14 to the Migration that
 * produces it. onUpgrade takes the versions above the old one, up to and including the new one,
 * and runs them in ascending order against the same SQLiteDatabase. If any step throws, the
 * failure is logged and uploaded, and all greenDAO tables are dropped and recreated, so local data
 * is lost rather than left half-migrated. A downgrade always rebuilds the schema from scratch.
 */
package com.xh.common.databaseapi.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.common.databaseapi.migration.Migration;
import com.xh.common.databaseapi.migration.V10Migration;
import com.xh.common.databaseapi.migration.V11Migration;
import com.xh.common.databaseapi.migration.V12Migration;
import com.xh.common.databaseapi.migration.V13Migration;
import com.xh.common.databaseapi.migration.V14Migration;
import com.xh.common.databaseapi.migration.V1Migration;
import com.xh.common.databaseapi.migration.V2Migration;
import com.xh.common.databaseapi.migration.V3Migration;
import com.xh.common.databaseapi.migration.V4Migration;
import com.xh.common.databaseapi.migration.V5Migration;
import com.xh.common.databaseapi.migration.V6Migration;
import com.xh.common.databaseapi.migration.V7Migration;
import com.xh.common.databaseapi.migration.V8Migration;
import com.xh.common.databaseapi.migration.V9Migration;
import com.xh.gqstu.greendao.DaoMaster;
import com.xh.logutils.LogManager;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.statistic.ErrorLogPath;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class GreenDaoOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Keyed by target schema version; TreeMap keeps the keys ascending, so subMap and keySet yield
     * the migrations in upgrade order.
     */
    private static final SortedMap<Integer, Migration> ALL_MIGRATIONS;

    static {
        AppMethodBeat.i(79795);
        ALL_MIGRATIONS = new TreeMap<>();
        ALL_MIGRATIONS.put(1, new V1Migration());
        ALL_MIGRATIONS.put(2, new V2Migration());
        ALL_MIGRATIONS.put(3, new V3Migration());
        ALL_MIGRATIONS.put(4, new V4Migration());
        ALL_MIGRATIONS.put(5, new V5Migration());
        ALL_MIGRATIONS.put(6, new V6Migration());
        ALL_MIGRATIONS.put(7, new V7Migration());
        ALL_MIGRATIONS.put(8, new V8Migration());
        ALL_MIGRATIONS.put(9, new V9Migration());
        ALL_MIGRATIONS.put(10, new V10Migration());
        ALL_MIGRATIONS.put(11, new V11Migration());
        ALL_MIGRATIONS.put(12, new V12Migration());
        ALL_MIGRATIONS.put(13, new V13Migration());
        ALL_MIGRATIONS.put(14, new V14Migration());
        AppMethodBeat.o(79795);
    }

    public GreenDaoOpenHelper(Context context, String dbName) {
        super(new GreenDaoContextWrapper(context), dbName);
        AppMethodBeat.i(79757);
        AppMethodBeat.o(79757);
    }

    public GreenDaoOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory) {
        super(new GreenDaoContextWrapper(context), dbName, factory);
        AppMethodBeat.i(79758);
        AppMethodBeat.o(79758);
    }

    private void executeMigrations(SQLiteDatabase db, Set<Integer> versions) {
        AppMethodBeat.i(79762);
        // Migrations run one by one in the set's iteration order; a throw stops the loop with the
        // earlier steps already applied and propagates to onUpgrade.
        for (Integer version : versions) {
            ALL_MIGRATIONS.get(version).migrate(db);
        }
        AppMethodBeat.o(79762);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(79774);
        Log.d(GreenDaoOpenHelper.class.getSimpleName(), "Upgrade from" + oldVersion + "to" + newVersion);
        // The upper bound of subMap is exclusive, hence the +1 on both ends: upgrading from 11 to
        // 14 gives subMap(12, 15), that is migrations 12, 13 and 14. Versions above 14 have no
        // entry and so fall outside the range.
        SortedMap<Integer, Migration> sortedMap = ALL_MIGRATIONS.subMap(oldVersion + 1, newVersion + 1);
        try {
            executeMigrations(db, sortedMap.keySet());
        } catch (Exception throwable) {
            throwable.printStackTrace();
            Map<String, String> map = new HashMap<>();
            String msg = "数据库升级失败：\n" + LogManager.getErrorMsg(throwable);
            LogUtils.e(msg);
            map.put(ErrorLogPath.appUpload.name(), msg);
            LogManager.getInstance().uploadLog(map);
            DaoMaster.dropAllTables(wrap(db), true);
            DaoMaster.createAllTables(wrap(db), true);
        }
        AppMethodBeat.o(79774);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(79777);
        // Dropping with ifExists=true tolerates tables that are already gone; onCreate then builds
        // the current schema, and no stored rows survive.
        DaoMaster.dropAllTables(wrap(db), true);
        onCreate(db);
        AppMethodBeat.o(79777);
    }
}
