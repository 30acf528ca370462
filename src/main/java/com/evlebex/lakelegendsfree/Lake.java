/*
 * Describes each playable lake's rendering settings: skybox image paths, weather flags, water
 * colour, reflectivity, particle colours and background scale. createLakes rebuilds
 * Globals.lakeList from the g_lakedata table, building paths and file names from each lake's
 * one-based number. Clearing the list first means repeated calls don't add duplicates.
 */
package com.evlebex.lakelegendsfree;

public class Lake {

	String[] cubeImgs = new String[6];
	String[] smallCubeImgs = new String[6];
	boolean lightning = false, rain = false;
	float[] waterColor = new float[3];
	float uReflectivity = 0.6f;
	float[] ptColor = new float[6]; //Color of particles
	
	float[] bgScale = new float[] {1.0f, 1.0f, 1.0f};
	
	String filename = "";
	
	/**
	 * cubes and PTcolor need at least six elements and Wcolor three, or the copies below throw
	 * ArrayIndexOutOfBoundsException; BgScale is stored by reference, not copied.
	 */
	public Lake(String filenm, String[] cubes, boolean l, boolean r, float[] Wcolor, float Ureflectivity, float[] PTcolor, float[] BgScale) {
		
		filename = filenm;
		
		cubeImgs[0] = cubes[0];
		cubeImgs[1] = cubes[1];
		cubeImgs[2] = cubes[2];
		cubeImgs[3] = cubes[3];
		cubeImgs[4] = cubes[4];
		cubeImgs[5] = cubes[5];
		
		lightning = l;
		rain = r;
		
		waterColor[0] = Wcolor[0];
		waterColor[1] = Wcolor[1];
		waterColor[2] = Wcolor[2];
		
		uReflectivity = Ureflectivity;
		ptColor[0] = PTcolor[0]; ptColor[1] = PTcolor[1]; ptColor[2] = PTcolor[2]; ptColor[3] = PTcolor[3]; ptColor[4] = PTcolor[4]; ptColor[5] = PTcolor[5];
		
		bgScale = BgScale;
		
	}
	
	public static class LakeData {
		float reflect;
		boolean rain;
		boolean red;
		
		public LakeData(float r, boolean rn, boolean rd) {
			reflect = r;
			rain = rn;
			red = rd;
		}
	}
	
	/**
	 * Indexed by lake number minus one, so it must hold at least as many entries as createLakes
	 * builds.
	 */
	static LakeData[] g_lakedata = {
		new LakeData(0.8f, false, false),
		new LakeData(0.8f, false, true),
		new LakeData(0.8f, false, false),
		new LakeData(0.8f, false, false),
		new LakeData(0.6f, false, true),
		new LakeData(0.3f, true, false),
		new LakeData(0.8f, true, false),
		new LakeData(0.3f, true, false),
		new LakeData(0.3f, true, false),
		new LakeData(0.8f, true, true),
		new LakeData(0.7f, true, true),
		new LakeData(0.3f, false, false),
		new LakeData(0.5f, false, true),
		new LakeData(0.6f, false, false),
		new LakeData(0.3f, false, false),
		new LakeData(0.3f, false, true),
		new LakeData(0.3f, false, true),
		new LakeData(0.3f, false, true),
		new LakeData(0.3f, false, true),
		new LakeData(0.3f, false, true)
	};
	
	static void createLakes() {
		
		Globals.lakeList.clear();
		
		// For i=6 this builds "lake6.txt" and paths under "skyboxes/6/", then reads g_lakedata[5]:
		// reflectivity 0.3, rain on, non-red particle colours.
		for (int i = 1; i<=20; i++) {
			
			String file = "lake"+i+".txt";
			String[] cubeImgs = new String[] {
			    "skyboxes/"+i+"/Back.png",
			    "skyboxes/"+i+"/Front.png",
			    "skyboxes/"+i+"/Up.png",
				"skyboxes/"+i+"/Up.png",
				"skyboxes/"+i+"/Right.png",
				"skyboxes/"+i+"/Left.png"
			};
			String[] smallCubeImgs = new String[] {
			    "skyboxes/"+i+"/BackSmall.png",
			    "skyboxes/"+i+"/FrontSmall.png",
			    "skyboxes/"+i+"/UpSmall.png",
				"skyboxes/"+i+"/UpSmall.png",
				"skyboxes/"+i+"/RightSmall.png",
				"skyboxes/"+i+"/LeftSmall.png"
			};
			Lake l;
			// A new array on each pass, since the constructor keeps this reference and a shared
			// one would tie every lake's scale together.
			float[] bgScale = new float[] {0.25f, 0.5f, 0.25f};
			// The red flag picks between the two fixed particle colour sets; water colour is the
			// same for every lake.
			if (g_lakedata[i-1].red) {
				l = new Lake(file, cubeImgs, g_lakedata[i-1].rain, g_lakedata[i-1].rain, new float[] {0.0f, 0.0f, 1.0f}, g_lakedata[i-1].reflect, new float[] {1.0f, 0.66f, 0.0f, 1.0f, 0.66f, 0.0f}, bgScale);
			} else {
				l = new Lake(file, cubeImgs, g_lakedata[i-1].rain, g_lakedata[i-1].rain, new float[] {0.0f, 0.0f, 1.0f}, g_lakedata[i-1].reflect, new float[] {1.0f, 1.0f, 1.0f, 0.8509804f, 0.8235294f, 0.6156863f}, bgScale);
			}
			// Assigned here because the constructor does not take the small images; this replaces
			// the field's array with the one built above.
			l.smallCubeImgs = smallCubeImgs;
			Globals.lakeList.add(l);
		}
		
	}
	
}
