/*
 * Static helpers for reading and saving advice, physical bill and physical bill result records in
 * the local greenDAO database. Reads go through the readable database and writes through the
 * writable one; each save writes the whole list in one transaction, replacing rows whose key
 * already exists. Bills are looked up by userGuid, while results are looked up by billGuid rather
 * than by user.
 */
package com.welritor.rhealth.data;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.AdviceDao;
import com.welritor.rhealth.db.dao.PhysicalBillDao;
import com.welritor.rhealth.db.dao.PhysicalBillResultDao;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;

import java.util.List;

public class MedicalDataQueries {

    /**
     * Returns every advice row with no user filter, newest createDate first.
     */
    public static List<AdviceEntity> loadAdvices() {
        return DBInterface.instance().openReadableDb().getAdviceDao().queryBuilder()
                .orderDesc(AdviceDao.Properties.createDate)
                .list();
    }

    /**
     * Newest bill for the user by createDate, or null when the user has none.
     */
    public static PhysicalBillEntity loadLatestPhysicalBill(String userGuid) {
        return DBInterface.instance().openReadableDb().getPhysicalBillDao().queryBuilder()
                .where(PhysicalBillDao.Properties.userGuid.eq(userGuid))
                .orderDesc(PhysicalBillDao.Properties.createDate)
                .limit(1)
                .unique();
    }

    /**
     * No ordering is applied, so rows come back in whatever order the database returns them.
     */
    public static List<PhysicalBillResultEntity> loadPhysicalBillResults(String billGuid) {
        return DBInterface.instance().openReadableDb().getPhysicalBillResultDao().queryBuilder()
                .where(PhysicalBillResultDao.Properties.billGuid.eq(billGuid))
                .list();
    }

    public static List<PhysicalBillEntity> loadPhysicalBills(String userGuid) {
        return DBInterface.instance().openReadableDb().getPhysicalBillDao().queryBuilder()
                .where(PhysicalBillDao.Properties.userGuid.eq(userGuid))
                .orderDesc(PhysicalBillDao.Properties.createDate)
                .list();
    }

    public static void saveAdvices(List<AdviceEntity> records) {
        DBInterface.instance().openWritableDb().getAdviceDao().insertOrReplaceInTx(records);
    }

    public static void savePhysicalBills(List<PhysicalBillEntity> records) {
        DBInterface.instance().openWritableDb().getPhysicalBillDao().insertOrReplaceInTx(records);
    }

    public static void savePhysicalBillResults(List<PhysicalBillResultEntity> results) {
        DBInterface.instance().openWritableDb().getPhysicalBillResultDao().insertOrReplaceInTx(results);
    }
}
