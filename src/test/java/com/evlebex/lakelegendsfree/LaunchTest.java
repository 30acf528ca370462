package com.evlebex.lakelegendsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchShowsTheAdAboveTheLakeScreen() {
		launch();
		assertTrue(Globals.boat1Model.m_radius > 0);
		assertTrue(Globals.boat1FrameModel.m_radius > 0);
		assertEquals(20, Globals.lakeList.size());
		assertEquals(3, Globals.numLives);

		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup column = (ViewGroup) layout.getChildAt(0);
		assertTrue(column.getChildAt(0) instanceof AdView);
		assertEquals(Globals.mGLView, column.getChildAt(1));

		surface();
		frames(1);
		assertEquals("Lake 1", Globals.mGLView.m_render.title.text);
	}
}
