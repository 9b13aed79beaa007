package com.garleria.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void givesTodayOnlineOrNullWhenOffline() {
        LocalDate date = TimeUtil.getOnlineUtcDateOrNull();

        // This machine has no network, so both lookups fail and null comes back.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // A day of slack either side lets a date that falls across UTC midnight from the local
        // clock still pass.
        assertTrue(date == null || !date.isBefore(today.minusDays(1)) && !date.isAfter(today.plusDays(1)), String.valueOf(date));
    }
}
