/*
 * Robolectric tests of the My rewards list against a running VleBackend with a signed-in VLE.
 * rewards opens it through the dashboard's tile 3 and waits for its two rows; text reads a view's
 * text, or "-" when the view is hidden. One test filters by won status and period and checks the
 * one matching row and then the empty state; the other binds one holder to two rows in turn, as
 * recycling does, and checks that each bind sets all of its own sections.
 */
package com.nornevo.vle;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import vlebackend.VleBackend;

import static com.nornevo.vle.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My rewards of the seed's VLE 101: leads 5003 (conversion paid, won due) and 5002 (conversion due). */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private VleBackend server;

    @Before
    public void setUp() throws Exception {
        server = VleBackend.start(VleBackend.portFromAppStrings());
        signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity rewards() throws Exception {
        Activity screen = start(AfterLoginTest.tapTile(3));
        assertEquals(MyRewardsList.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.recyclerrewrds);
        // The seed gives VLE 101 exactly two rewards, 5003 and 5002.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return screen;
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // Hidden views read as "-" so a test can tell a hidden section from an empty one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    @Test
    public void rewardsFilteredByWonStatusAndPeriod() throws Exception {
        Activity screen = rewards();
        RecyclerView list = screen.findViewById(R.id.recyclerrewrds);
        Spinner date = screen.findViewById(R.id.spndate);
        Spinner won = screen.findViewById(R.id.spnwonstatus);
        Spinner converted = screen.findViewById(R.id.spnstatus);
        // The spinners fill asynchronously, so all three counts are awaited before selecting.
        waitFor(() -> date.getCount() == 5 && won.getCount() == 3 && converted.getCount() == 3);
        assertEquals(Arrays.asList("All", "Due", "Paid"), Arrays.asList(won.getItemAtPosition(0),
                won.getItemAtPosition(1), won.getItemAtPosition(2)));

        won.setSelection(1); // Due
        idle();
        // Menu item 1 applies the selected filters; it returns true only if handled.
        assertTrue(shadowOf(screen).clickMenuItem(1));
        // The child count is awaited too, so the row is laid out before it is read.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Ajmer Earthmovers", text(row, R.id.txtcmpnme));
        assertEquals("Machine delivered on 28 Feb", text(row, R.id.txtWonComment));
        // 600 is the row's total reward, of which the won part shown in the other test is 500.
        assertEquals("600", text(row, R.id.txttotlrewrd));

        date.setSelection(2); // Last 7 Days: the seed's rewards are older
        idle();
        assertTrue(shadowOf(screen).clickMenuItem(1));
        // Nothing falls in the period, so the no-data view shows and the list is hidden.
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A row shows its own Due/Paid, won and total views, also when its view was another row's. */
    @Test
    public void aReusedRowShowsItsOwnSections() throws Exception {
        Activity screen = rewards();
        RecyclerView list = screen.findViewById(R.id.recyclerrewrds);
        Rewardsadpater adapter = (Rewardsadpater) list.getAdapter();
        // A single holder bound to different positions stands in for a recycled row view.
        Rewardsadpater.AdapterDailyHolder holder = adapter.onCreateViewHolder(list, 0);
        View row = holder.itemView;

        adapter.onBindViewHolder(holder, 1); // 5002: conversion due, no won points
        assertEquals("Marwar Infra Projects", text(row, R.id.txtcmpnme));
        assertEquals("Due", text(row, R.id.txtconversiondue));
        assertEquals("-", text(row, R.id.txtconversionpaid));
        assertEquals(View.GONE, row.findViewById(R.id.linwon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lintot).getVisibility());

        adapter.onBindViewHolder(holder, 0); // 5003: conversion paid, won due
        assertEquals("Paid", text(row, R.id.txtconversionpaid));
        assertEquals("-", text(row, R.id.txtconversiondue));
        assertEquals(View.VISIBLE, row.findViewById(R.id.linwon).getVisibility());
        assertEquals("500", text(row, R.id.txtwonrewrd));
        assertEquals("Due", text(row, R.id.txtwondue));
        assertEquals(View.VISIBLE, row.findViewById(R.id.lintot).getVisibility());
        assertEquals("600", text(row, R.id.txttotlrewrd));

        // Binding 5002 again after 5003 checks that Paid is hidden and Due shown, not left from
        // the previous bind.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Due", text(row, R.id.txtconversiondue));
        assertEquals("-", text(row, R.id.txtconversionpaid));
    }
}
