/*
 * Stores two exam bills, one result for each and two advices through MedicalDataQueries, all built
 * from JSON in the shape the clinic answers. It then reads them back by member and by bill. The
 * bill created later and the advice that is later in both date and update time are expected first.
 * Results are found through the bill GUID they carry as PHYSICALGUID.
 */
package com.welritor.rhealth.data;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Exam reports, their results and advice, stored as the clinic answers them and read back. */
@RunWith(RobolectricTestRunner.class)
public class MedicalDataQueriesTest {

    @Test
    public void reportsResultsAndAdviceAreReadBackNewestFirst() throws Exception {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        ObjectMapper mapper = new ObjectMapper();
        PhysicalBillEntity older = new PhysicalBillEntity(mapper.readTree("{\"GUID\":\"b1\",\"BILLNO\":\"T001\",\"CREATEDATE\":\"2024-01-05\"}"));
        PhysicalBillEntity newer = new PhysicalBillEntity(mapper.readTree("{\"GUID\":\"b2\",\"BILLNO\":\"T002\",\"CREATEDATE\":\"2024-03-02\"}"));
        // Bills are matched to a member by this user GUID, which their JSON does not carry.
        older.setUserGuid("me");
        newer.setUserGuid("me");
        MedicalDataQueries.savePhysicalBills(Arrays.asList(older, newer));
        // Each result points at its bill through PHYSICALGUID, and the two results are listed in
        // the opposite order to their bills.
        MedicalDataQueries.savePhysicalBillResults(Arrays.asList(
                new PhysicalBillResultEntity(mapper.readTree("{\"GUID\":\"r1\",\"PHYSICALGUID\":\"b2\",\"KEY\":\"SBP\",\"VALUE\":\"130\"}")),
                new PhysicalBillResultEntity(mapper.readTree("{\"GUID\":\"r2\",\"PHYSICALGUID\":\"b1\",\"KEY\":\"SBP\",\"VALUE\":\"118\"}"))));
        MedicalDataQueries.saveAdvices(Arrays.asList(
                new AdviceEntity.Builder().buildGuid("a1").buildCreateDate("2024-01-06").buildUpdated(10L).build(),
                new AdviceEntity.Builder().buildGuid("a2").buildCreateDate("2024-03-03").buildUpdated(20L).build()));

        // The latest bill is chosen by creation date, so T002 comes back.
        assertEquals("T002", MedicalDataQueries.loadLatestPhysicalBill("me").getBillNo());
        assertEquals(2, MedicalDataQueries.loadPhysicalBills("me").size());
        // A member with no bills gets an empty list rather than null.
        assertEquals(0, MedicalDataQueries.loadPhysicalBills("m1").size());
        assertEquals("130", MedicalDataQueries.loadPhysicalBillResults("b2").get(0).getValue());
        // Only the result whose PHYSICALGUID is b2 is returned, not the other bill's.
        assertEquals(1, MedicalDataQueries.loadPhysicalBillResults("b2").size());
        // Advices are read without a member; a2, later in both date and UPDATED, comes first.
        assertEquals("a2", MedicalDataQueries.loadAdvices().get(0).getGuid());
    }
}
