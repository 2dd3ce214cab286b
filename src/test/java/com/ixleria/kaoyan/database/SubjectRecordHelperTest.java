/*
 * Checks that the subject record store keeps one row per user and subject pair: a second insert
 * for the same pair replaces the first, and another user's query for that subject finds nothing.
 */
package com.ixleria.kaoyan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.kaoyan.entity.SubjectRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubjectRecordHelperTest {

    @Test
    public void keepsOneRecordPerUserAndSubject() {
        SubjectRecordHelper helper = SubjectRecordHelper.getInstance(RuntimeEnvironment.getApplication());
        assertNull(helper.query("7", "s1"));
        helper.insert(new SubjectRecordEntity("7", "s1", "st1", "一阶", "c1", 1500, 100L, 1));
        // Same user and subject with newer values; the query must return these, so insert replaces
        // the earlier row rather than adding a second one.
        helper.insert(new SubjectRecordEntity("7", "s1", "st2", "二阶", "c9", 42000, 200L, 1));
        SubjectRecordEntity record = helper.query("7", "s1");
        assertEquals("st2", record.getStageId());
        assertEquals("c9", record.getCourseId());
        assertEquals(42000, record.getRecordTime());
        assertEquals(200L, record.getRecordUpdateTime());
        assertNull(helper.query("8", "s1"));
    }
}
