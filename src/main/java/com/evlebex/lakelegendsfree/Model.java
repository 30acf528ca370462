/*
 * Loads a triangle mesh from a text asset in the OBJ style, with lines "o", "v", "vn", "vt" and
 * "f", optionally keeping only some named objects, and derives sizes and collision data from it.
 * load parses the lines into scratch arrays and rebuilds the normals and texture coordinates so
 * there is one per vertex position. It then stores the arrays in a new Model and packs them into
 * direct NIO buffers with GenByteBuffer. GenBuffers later copies those buffers into OpenGL buffer
 * objects. The Calc and Get helpers read _vertices for bounds, radius and corner angles, which
 * doSpheresOverlap and doesModelCollide2 use for a coarse test followed by a triangle-by-triangle
 * test.
 */
package com.evlebex.lakelegendsfree;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Public arrays hold flat per-vertex data, and the buffers and GL names are filled from them in
 * the order load, GenByteBuffer, GenBuffers.
 */
public class Model
{ 
    /**
     * Positions packed as x, y, z per vertex, so vertex k starts at index k*3.
     */
    public float[] _vertices = null; // vertex array
    public float[] _normals = null; // normals array
    /**
     * Three entries per triangle, each a vertex number into _vertices; load only reads the first
     * three corners of a face line.
     */
    public short[] _indices = null; // indices array
    public float[] _indexedVertices = null; // vertex array
    /**
     * Two floats per vertex, aligned with _vertices by load rather than by the face data.
     */
    public float[] _uv = null; // texture coordinates
    public FloatBuffer _vertexBuffer = null, _indexedVertexBuffer = null; // FloatBuffer of vertices
    public ShortBuffer _indexBuffer = null; // ShortBuffer of indices
    public FloatBuffer _normalBuffer = null; // FloatBuffer of normals
    public FloatBuffer _textureBuffer = null; // FloatBuffer of texture coordinates
    /**
     * OpenGL buffer names; they stay 0 until GenBuffers runs, and 0 is never returned by
     * glGenBuffers.
     */
    public int m_vertexBuffer = 0;
    public int m_normalsBuffer = 0;
    public int m_uvBuffer = 0;
    public int m_indexBuffer = 0;
    
    /**
     * Implemented in native code; the Java side passes each model's direct vertex and index
     * buffers, their element counts, and one transform matrix per model.
     */
    public native static boolean doesModelCollide(
    	FloatBuffer _vertexBuffer1, 
    	int nM1_NumVerts,
    	ShortBuffer _indexBuffer1,
    	int nM1_NumIndices,
    	float[] mModel1,
    	FloatBuffer _vertexBuffer2, 
    	int nM2_NumVerts,
    	ShortBuffer _indexBuffer2,
    	int nM2_NumIndices,
    	float[] mModel2,
    	float[] colPoint
    );
    
    public Model()
    {
    	
    }
    
    // Build FloatBuffer
    public void GenByteBuffer () // Generate FloatBuffer
    {
        // The vertex buffer.
    	if ( _vertices.length > 0 )
    	{
	        // Sizes are 4 bytes per float and 2 per short, and native byte order lets OpenGL read
	        // the data directly. Each buffer is rewound after put so that readers start at element
	        // 0. _vertices must be non-null, while the other arrays are skipped when null or
	        // empty.
	        ByteBuffer vbb = ByteBuffer.allocateDirect(_vertices.length * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        _vertexBuffer = vbb.asFloatBuffer();
	        _vertexBuffer.put(_vertices); 
	        _vertexBuffer.position(0);
    	}

        // _indices buffer
        if ( _indices != null && _indices.length > 0 )
        {
	        ByteBuffer ibb = ByteBuffer.allocateDirect(_indices.length * 2);
	        ibb.order(ByteOrder.nativeOrder());
	        _indexBuffer = ibb.asShortBuffer();
	        _indexBuffer.put(_indices);
	        _indexBuffer.position(0);
        }
        
        // The normal buffer.
        if ( _normals != null && _normals.length > 0 )
        {
        	ByteBuffer nbb = ByteBuffer.allocateDirect(_normals.length * 4);
        	nbb.order(ByteOrder.nativeOrder());
        	_normalBuffer = nbb.asFloatBuffer();
        	_normalBuffer.put(_normals);
        	_normalBuffer.position(0);
        }
        
        // The texture buffer.
        if ( _uv != null && _uv.length > 0 )
        {
        	ByteBuffer byteBuf = ByteBuffer.allocateDirect(_uv.length * 4);
        	byteBuf.order(ByteOrder.nativeOrder());
        	_textureBuffer = byteBuf.asFloatBuffer();
        	_textureBuffer.put(_uv);
        	_textureBuffer.position(0); 
        }     
    }
       

    /**
     * Needs a current GLES 2.0 context on the calling thread, and must run after GenByteBuffer
     * because it uploads from the FloatBuffer and ShortBuffer fields. When it returns, the last
     * uploaded array buffer and the index buffer are still bound.
     */
    public void GenBuffers()
    {
    	if ( _vertices.length > 0 )
    	{
	    	int[] vboBuffer = new int[1]; 
	    	GLES20.glGenBuffers( 1, vboBuffer, 0 );
	    	m_vertexBuffer = vboBuffer[0];
	    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, m_vertexBuffer );
	    	GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, _vertices.length*4, _vertexBuffer, GLES20.GL_STATIC_DRAW );
    	}
    	
    	if ( _indices != null && _indices.length > 0 )
    	{
	    	int[] vboBuffer = new int[1]; 
	    	GLES20.glGenBuffers( 1, vboBuffer, 0 );
	    	m_indexBuffer = vboBuffer[0];
	    	GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, m_indexBuffer );
	    	GLES20.glBufferData( GLES20.GL_ELEMENT_ARRAY_BUFFER, _indices.length*2, _indexBuffer, GLES20.GL_STATIC_DRAW );
    	}
    	
    	if ( _normals != null && _normals.length > 0 )
    	{
	    	int[] vboBuffer = new int[1]; 
	    	GLES20.glGenBuffers( 1, vboBuffer, 0 );
	    	m_normalsBuffer = vboBuffer[0];
	    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, m_normalsBuffer );
	    	GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, _normals.length*4, _normalBuffer, GLES20.GL_STATIC_DRAW );
    	}
    	
    	if ( _uv != null && _uv.length > 0 )
    	{
	    	int[] vboBuffer = new int[1]; 
	    	GLES20.glGenBuffers( 1, vboBuffer, 0 );
	    	m_uvBuffer = vboBuffer[0];
	    	GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, m_uvBuffer );
	    	GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, _uv.length*4, _textureBuffer, GLES20.GL_STATIC_DRAW );
    	}
    	
    }

    /**
     * Loads a model without inclusion/exclusion lists.
     */
    public static Model load (String filename)
    {
    	// Passing null for both lists makes every "o" section count as kept.
    	return load(filename, null, null);
    }
    
    /**
     * Loads a model, with optional inclusion/exclusion lists.
     */
    public static Model load (String filename, ArrayList<String> include, ArrayList<String> exclude)
    {
    	// Any exception during parsing, including a malformed number or too few tokens on a line,
    	// is printed and turns the result into null. The asset stream is closed in every case.
    	Model ret = null;
    	float vertices[] = null;
    	short _indices[] = null;
    	float _normals[] = null;
    	float _uv[] = null;
    	InputStream in = null;
    	
    	try
    	{
    		
    		ret = new Model ();
    		in = Globals.AppContext.getAssets().open(filename);
	    	
	    	// The whole file is read first so its line count can size the scratch arrays. No line
	    	// yields more than three floats or three face corners, so lines.size()*3 is enough
	    	// room.
	    	List<String> lines = readLines(in);
	    	
	    	float[] fVertices = new float[lines.size()*3];
	    	float[] fNormals = new float[lines.size()*3];
	    	float[] fUV = new float[lines.size()*2];
	    	int[] fVerts = new int[lines.size()*3];
	    	int[] fNorms = new int[lines.size()*3];
	    	int[] fUVs = new int[lines.size()*3];
	    	
	    	int nVertices = 0, vertexIndex = 0, vertexNormals = 0, normalIndex = 0;
	    	int nUV = 0, uvIndex = 0, faceIndex = 0, nFaces = 0;
	    	boolean ignore = false;
	    	// Counts of "v", "vn" and "vt" lines skipped inside ignored objects, later subtracted
	    	// from face indices so that they point into the kept arrays.
	    	int subVerts = 0, subNorms = 0, subTexts = 0;
	    	String line, tokens[], s, theName;
 	    	for(int i = 0; i < lines.size(); i++)
	      	{

	        	
	      		line = lines.get(i);
	      		
	      		// An "o" line switches the ignore state for every following line until the next
	      		// "o" line. An include list takes precedence, so any exclude list is then not
	      		// consulted. Lines before the first "o" use the initial state, which is kept.
	      		if ( line.startsWith("o ")) {
	      			theName = line.substring(2);
	      				
	      			if ( include != null ) {
	      				ignore = true;
	      				
	      				for ( String ss : include ) {
	      					if ( ss.equals(theName) ) {
	      						ignore = false;
	      						break;
	      					}
	      				}
	      				
	      			}
	      			
	      			else if ( exclude != null ) {
	      				ignore = false;
	      					
	      				for ( String ss : exclude ) {
	      					if ( ss.equals(theName) ) {
	      						ignore = true;
	      						break;
	      					}
	      				}
	      			} else {
	      				ignore = false;
	      			}
	      		}

	        	else if ( line.startsWith("v "))
	        	{   
	        		// Skipped vertices are still counted, because OBJ face indices are numbered
	        		// across the whole file.
	        		if ( ignore ) {
	        			subVerts++;
	        			continue;
	        		}
	        		// The regex splits on runs of spaces, so tokens[0] is the tag and the numbers
	        		// follow. A tab or a leading space would shift the tokens.
	        		tokens = line.split("[ ]+");
	      			fVertices[vertexIndex] = Float.parseFloat(tokens[1]);
	      			
	      			fVertices[vertexIndex+1] = Float.parseFloat(tokens[2]);
	      			
	      			fVertices[vertexIndex+2] = Float.parseFloat(tokens[3]);
	      			vertexIndex += 3;
	      			nVertices++;
	        	}
	        	else if ( line.startsWith("vn "))
	        	{
	        		
	        		if ( ignore ) {
	        			subNorms++;
	        			continue;
	        		}
	        		
	        		tokens = line.split("[ ]+");
	      			fNormals[normalIndex] = Float.parseFloat(tokens[1]);
	      			
	      			fNormals[normalIndex+1] = Float.parseFloat(tokens[2]);
	      			
	      			fNormals[normalIndex+2] = Float.parseFloat(tokens[3]);
	      			
	      			normalIndex += 3;
	      			vertexNormals++;
	      			   			
	        	}
	        	else if ( line.startsWith("vt "))
	        	{
	        		
	        		if ( ignore ) {
	        			subTexts++;
	        			continue;
	        		}
	        		
	        		tokens = line.split("[ ]+");
	      			fUV[uvIndex] = Float.parseFloat(tokens[1]);
	      			
	      			fUV[uvIndex+1] = Float.parseFloat(tokens[2]);
	      			uvIndex += 2;
	      			nUV++;
	      			
	        	}
	        	else if ( line.startsWith("f ") )
	        	{ 
	        		
	        		// Faces of ignored objects add nothing, not even to the sub counters, since
	        		// faces are not referenced by index.
	        		if ( ignore )
	        			continue;
	        		
	        		tokens = line.split("[ ]+");
	      			s = tokens[1];  
	      			String parts[] = s.split("/");
	      			// parts holds "v", "v/vt" or "v/vt/vn". With "v//vn", parts[1] is empty and
	      			// getIndex returns 0 for it.
	      			fVerts[faceIndex] = getIndex(parts[0], nVertices, subVerts);
	      			if ( parts.length > 2 ) {
		      			fNorms[faceIndex] = getIndex(parts[2], vertexNormals, subNorms);
	      			}
	      			if ( parts.length > 1 ) {
	      				fUVs[faceIndex] = getIndex(parts[1], nUV, subTexts);
	       			}
	      			faceIndex++;
	      			
	      			s = tokens[2];  
	      			parts = s.split("/");
	      			fVerts[faceIndex] = getIndex(parts[0], nVertices, subVerts);
	      			if ( parts.length > 2 ) {
		      			fNorms[faceIndex] = getIndex(parts[2], vertexNormals, subNorms);
	      			}
	      			if ( parts.length > 1 ) {
	      				fUVs[faceIndex] = getIndex(parts[1], nUV, subTexts);
	       			}
	      			faceIndex++;
	      			
	      			s = tokens[3];  
	      			parts = s.split("/");
	      			fVerts[faceIndex] = getIndex(parts[0], nVertices, subVerts);
	      			if ( parts.length > 2 ) {
		      			fNorms[faceIndex] = getIndex(parts[2], vertexNormals, subNorms);
	      			}
	      			if ( parts.length > 1 ) {
	      				fUVs[faceIndex] = getIndex(parts[1], nUV, subTexts);
	      			}
	      			faceIndex++;
	      			
	      			nFaces++;
	        	}        	   
	      	}
	
    	// Trims the scratch array to the floats actually read. If no vertices were kept, vertices
    	// stays null and GenByteBuffer then throws, so load returns null.
    	if ( vertexIndex > 0 ) {
    		vertices = new float[vertexIndex];

    		// Copy into final vertices
    		for ( int i = 0; i < vertexIndex; i++ )
    			vertices[i] = fVertices[i];
    	} // end vertex check
    	
    	// Each face corner writes its texture coordinate into the slot of its vertex, so a vertex
    	// shared by corners with different UVs keeps the last one. For example, fVerts[i]=4 and
    	// fUVs[i]=7 copy fUV[14] and fUV[15] into _uv[8] and _uv[9].
    	if ( uvIndex > 0 ) { // need to reindex uvs to match vertices
    		_uv = new float[nVertices * 2];
    		
    		for ( int i = 0; i < faceIndex; i++ ) {
    			_uv[fVerts[i]*2] = fUV[fUVs[i]*2];
    			_uv[fVerts[i]*2+1] = fUV[fUVs[i]*2+1];
    		}
    	}
    	
    	// Normals are rebuilt the same way, three floats per vertex position, and a later corner
    	// overwrites an earlier one for the same vertex.
    	if ( normalIndex > 0 ) { // reindex normals to match vertices
    		_normals = new float[nVertices * 3];
    		
    		for ( int i = 0; i < faceIndex; i++ ) {
    			_normals[fVerts[i]*3] = fNormals[fNorms[i]*3];
    			_normals[fVerts[i]*3+1] = fNormals[fNorms[i]*3+1];
    			_normals[fVerts[i]*3+2] = fNormals[fNorms[i]*3+2];
    		}
    	}
    	
    	if ( faceIndex > 0 ) {
    		_indices = new short[faceIndex];
    		
    		// The narrowing cast keeps only the low 16 bits, so a vertex number above 32767
    		// becomes negative.
    		for ( int i = 0; i < faceIndex; i++ )
    			_indices[i] = (short)fVerts[i]; 
    	}
    	
    	ret._vertices = vertices;
    	ret._normals = _normals;
    	ret._indices = _indices;
    	ret._uv = _uv;
    	ret.GenByteBuffer();
    	
    	} catch ( Exception e ) {
    		e.printStackTrace();
    		ret = null;
    	} finally { 
    		if ( in != null )
				try { in.close (); } catch ( Exception e ) {}
    	}
    	
		return ret;
    	
    }
    
    /**
     * Converts a 1-based OBJ index into a 0-based one and removes the count of skipped entries.
     * For index 5 with 3 skipped, the result is 5-3-1=1. For index 2 with 3 skipped, 2-3-1 is
     * negative, so it falls back to 2-1=1. An empty string gives 0.
     */
    private static int getIndex(String index, int size, int sub) {
     
    	if ( index.length() == 0 )
    		return 0;
    	
    	int idx = Integer.parseInt(index);
    	int ret = idx - sub - 1;
    	if (ret < 0)
    		ret = idx - 1;
    	    	
    	return ret;
    }
    
    /**
     * Lines are decoded with the platform default charset and returned without line terminators.
     */
    private static List<String> readLines(InputStream input) throws IOException
    {
    	List<String> lines = new ArrayList<String>();
    	BufferedReader reader = new BufferedReader(new InputStreamReader(input));
    	String line;
    	while((line=reader.readLine()) != null)
    	{
    		lines.add(line);
    	}
    	return lines;
    }	
    
    /**
     * start picks the component (0 for x, 1 for y, 2 for z with step 3). The running maximum
     * begins at 0, so the result is never below 0. For x values 2, 5 and -1, the result is 5.
     */
    public float GetMax(int start, int step)
    {
        float maxCoor = 0;
        
        for (int i = start; i < _vertices.length; i += step)
    	{
    		if(_vertices[i]>maxCoor)
    		{
    			maxCoor = _vertices[i];
    		}
    	}
        
        return maxCoor;
    }
    
    public float GetMin(int start, int step)
    {
        // Mirrors GetMax: starting at 0, the result is never above 0. For x values 2 and 5 it
        // returns 0, and with -1 added it returns -1.
        float minCoor = 0f;
        
        for (int i = start; i < _vertices.length; i += step)
    	{
    		if(_vertices[i]<minCoor)
    		{
    			minCoor = _vertices[i];
    		}
    	}
        
        return minCoor;
    }
    
    /**
     * Model-space rectangle over x and z, filled by CalcRect.
     */
    public float minWidth = 0f;
    public float minHeight = 0f;
    public float maxWidth = 0f;
    public float maxHeight = 0f;
    
    /**
     * Distance from the model origin to its farthest vertex, set by CalcRadius and used as the
     * bounding-sphere radius.
     */
    public float m_radius = 0f;
    
    public void CalcRadius()
    {
        float max = 0f;
        double tmp;
        
        for (int i = 0; i < _vertices.length; i += 3)
    	{
            // The sphere is centred on the model origin, not on the centre of the vertices, so an
            // off-centre mesh gets a larger radius.
            tmp = Math.sqrt ( ( _vertices[i] * _vertices[i] ) + ( _vertices[i+1] * _vertices[i+1] ) + ( _vertices[i+2] * _vertices[i+2] ) );
            if ( tmp > max )
            	max = (float)tmp;
    	}
        
        m_radius = max;
    }
    
    /**
     * Angles in degrees from atan2(z, x) toward extreme vertices on the x-z plane, filled by
     * CalcPoints.
     */
    public double m_topRightAngle = 0.0;
    public double m_topLeftAngle = 0.0;
    public double m_bottomRightAngle = 0.0;
    public double m_bottomLeftAngle = 0.0;
    
    public double m_halfRight = 0.0;
    public double m_halfBottom = 0.0;
    public double m_halfLeft = 0.0;
    
    /**
     * Finds the vertex with the greatest x and, among those at that x or beyond, the greatest z.
     * For vertices (4,0,1), (4,0,3) and (2,0,5), the first sets X=4 and Z=1, the second raises Z
     * to 3, and the third fails both tests, giving atan2(3,4), about 36.87 degrees.
     */
    public void CalcPoints()
    {
    	float topRightX = 0;
		float topRightZ = 0;
        for (int i = 0; i < _vertices.length; i += 3)
    	{
    		if(_vertices[i]>topRightX)
    		{
    			topRightX = _vertices[i];
    			topRightZ = _vertices[i+2];
    		}
    		
    		if ( _vertices[i] >= topRightX && _vertices[i+2] > topRightZ ) {
    			topRightZ = _vertices[i+2];
    		}
    	}
    	
    	m_topRightAngle = Globals.LimitDegrees ( Globals.toDegrees( Math.atan2( topRightZ, topRightX ) ) );
    	
    	// Now for top left
		float topLeftX = 0;
		float topLeftZ = 0;
		for (int i = 0; i < _vertices.length; i += 3)
		{
    		if(_vertices[i]>topLeftX)
    		{
    			topLeftX = _vertices[i];
    			topLeftZ = _vertices[i+2];
    		}
    		
    		// Same scan as the top-right search, but it keeps the smallest z at the greatest x.
    		if ( _vertices[i] >= topLeftX && _vertices[i+2] < topLeftZ ) {
    			topLeftZ = _vertices[i+2];
    		}
   		
		}
		
		// The result is lowered by 0.03 after LimitDegrees, so it can fall just outside the range
		// LimitDegrees produces.
		m_topLeftAngle = Globals.LimitDegrees ( Globals.toDegrees( Math.atan2( topLeftZ, topLeftX ) ) ) - 0.03f;
		
		// Now for bottom right
		float bottomRightX = 0;
		float bottomRightZ = 0;
		for (int i = 0; i < _vertices.length; i += 3)
		{
    		// Bottom right searches the most negative x and keeps the largest z there. Because the
    		// start is 0, only vertices with x at or below 0 qualify.
    		if(_vertices[i]<bottomRightX)
    		{
    			bottomRightX = _vertices[i];
    			bottomRightZ = _vertices[i+2];
    		}
    		
    		if ( _vertices[i] <= bottomRightX && _vertices[i+2] > bottomRightZ ) {
    			bottomRightZ = _vertices[i+2];
    		}
		}
		
		m_bottomRightAngle = Globals.LimitDegrees ( Globals.toDegrees( Math.atan2( bottomRightZ, bottomRightX ) ) );
		
		// Bottom left mirrors the bottom right point
		m_bottomLeftAngle = (float)Globals.LimitDegrees ( Globals.toDegrees( Math.atan2( -bottomRightZ, bottomRightX ) ) );
		
		// Finally calculate and store angle differences
		m_halfRight = ( m_bottomRightAngle - m_topRightAngle ) / 2;
		// Each half value is half the angular span between two neighbouring corners. For corners
		// at 30 and 150 degrees, the half is 60.
		m_halfBottom = ( m_bottomLeftAngle - m_bottomRightAngle ) / 2;
		m_halfLeft = ( m_topLeftAngle - m_bottomLeftAngle ) / 2;
    }
    
    /**
     * Only widens the four fields, which start at 0 and are never reset, so the rectangle always
     * contains the origin and keeps extremes from earlier calls.
     */
    public void CalcRect()
    {      
    	for ( int i = 0; i < _vertices.length; i+=3 )
    	{
    		if ( _vertices[i] < minWidth )
    			minWidth = _vertices[i];
    		if ( _vertices[i] > maxWidth )
    			maxWidth = _vertices[i];
    		
    		if ( _vertices[i+2] < minHeight )
    			minHeight = _vertices[i+2];
    		if ( _vertices[i+2] > maxHeight )
    			maxHeight = _vertices[i+2];	
    	}
    }
    
    /**
     * Spheres are given by centre coordinates plus each model's m_radius, so CalcRadius must have
     * run on both models.
     */
    public static boolean doSpheresOverlap( Model m1, float sphere1x, float sphere1y, float sphere1z,
                                            Model m2, float sphere2x, float sphere2y, float sphere2z )
    {
    	// Bounding spheres overlap when the squared center distance is within the squared radius sum
        float relPos_x, relPos_y, relPos_z;
        float sqrDist;
        float minDist;
        
        relPos_x = sphere1x - sphere2x;
        relPos_y = sphere1y - sphere2y;
        relPos_z = sphere1z - sphere2z;
        sqrDist = ( relPos_x * relPos_x ) + ( relPos_y * relPos_y ) + ( relPos_z * relPos_z );
        
        minDist = m1.m_radius + m2.m_radius;
        
        // Low-resolution mode shrinks the combined radius to 65%. Radii 2 and 3 give 5, squared
        // 25, so centres 4 apart overlap (16 ≤ 25). With the reduction the limit is 3.25, squared
        // 10.5625, so the same pair does not overlap.
        if ( Globals.loRez )
        	minDist *= 0.65f;
        
        if(sqrDist <= (minDist * minDist) )
            return true;
        else
            return false;
    }
    
    /**
     * Scratch storage shared by every call of doesModelCollide2, so its results rely on no other
     * call running at the same time.
     */
    private static float[] colPoint2 = new float[3];
    private static float V0[] = new float[3], V1[] = new float[3], V2[] = new float[3];
    private static float T0[] = new float[3], T1[] = new float[3], T2[] = new float[3];
    private static int coplanar[] = new int[1];
    /**
     * Holds m2's transformed vertices at vertex number times 3, which fits vertex numbers up to
     * 3332.
     */
    private static float[] transformedCache = new float[10000];
    
    private static void glVec3TransformCoord(float x, float y, float z, float[] pM, float[] pOut, int offset)
    {
    	// Reads pM as a column-major 4x4 matrix, as OpenGL uses, applying rotation, scale and
    	// translation but no perspective divide. With an identity matrix and pM[12]=5, x becomes
    	// x+5.
    	pOut[offset] = pM[0] * x + pM[4]* y + pM[8] * z + pM[12];
        pOut[offset + 1] = pM[1] * x + pM[5]* y + pM[9] * z + pM[13];
        pOut[offset + 2] = pM[2] * x + pM[6]* y + pM[10] * z + pM[14];
    }
    
    public static boolean doesModelCollide2( Model m1, float m1Matrix[], Model m2, float m2Matrix[], float colPoint[] )
    {
    	// In low-resolution mode every pair that reaches this test counts as colliding, without
    	// any triangle work.
    	if ( Globals.loRez )
    		return true;
    	
    	// Both index arrays are walked three at a time, so their lengths must be multiples of 3
    	// for the reads i+1, i+2, j+1 and j+2 to stay in range.
    	int nModel1Indices = m1._indices.length;
    	int nModel2Indices = m2._indices.length;
    	
    	int iOffset, iOffset2, iOffset3;
    	
    	for ( int i = 0; i < nModel1Indices; i++ )
    	{
    		iOffset = m1._indices[i] * 3;
    		glVec3TransformCoord ( m1._vertices[ iOffset ], m1._vertices[ iOffset + 1 ], m1._vertices[iOffset + 2], m1Matrix, V0, 0 );
    		
    		i++;
    		iOffset = m1._indices[i] * 3;
    		glVec3TransformCoord ( m1._vertices[ iOffset ], m1._vertices[ iOffset + 1 ], m1._vertices[iOffset + 2], m1Matrix, V1, 0 );
    		
	        i++;
	        iOffset = m1._indices[i] * 3;
	        glVec3TransformCoord ( m1._vertices[ iOffset ], m1._vertices[ iOffset + 1 ], m1._vertices[iOffset + 2], m1Matrix, V2, 0 );
	      
            // First triangle of m1: transform m2's vertices into the cache while testing
            if ( i == 2 )
    		{
    			// i equals 2 only for m1's first triangle. During that pass each m2 triangle is
    			// transformed into transformedCache as it is tested, and the later passes only
    			// read the cache. An early return here leaves the cache partly filled, but the
    			// next call refills it on its own first pass.
    			for ( int j = 0; j < nModel2Indices; j++ )
    			{
    				iOffset = m2._indices[j] * 3;
    				glVec3TransformCoord ( m2._vertices[ iOffset ], m2._vertices[ iOffset + 1 ], m2._vertices[iOffset + 2], m2Matrix, transformedCache, iOffset );
    				
    		        j++;
    		        iOffset2 = m2._indices[j] * 3;
    		        glVec3TransformCoord ( m2._vertices[ iOffset2 ], m2._vertices[ iOffset2 + 1 ], m2._vertices[iOffset2 + 2], m2Matrix, transformedCache, iOffset2 );
    		    			      
    		        j++;
    		        iOffset3 = m2._indices[j] * 3;
    		        glVec3TransformCoord ( m2._vertices[ iOffset3 ], m2._vertices[ iOffset3 + 1 ], m2._vertices[iOffset3 + 2], m2Matrix, transformedCache, iOffset3 );
    		        
    		        T0[0] = transformedCache[iOffset];
			        T0[1] = transformedCache[iOffset + 1];
			        T0[2] = transformedCache[iOffset + 2];
					
			        T1[0] = transformedCache[iOffset2];
			        T1[1] = transformedCache[iOffset2 + 1];
			        T1[2] = transformedCache[iOffset2 + 2];
					
			        T2[0] = transformedCache[iOffset3];
			        T2[1] = transformedCache[iOffset3 + 1];
			        T2[2] = transformedCache[iOffset3 + 2];
			        
	    			// Returns at the first intersecting triangle pair, so the cost depends on how
	    			// soon a hit is found.
	    			if(Collision.NoDivTriTriIsect(V0, V1, V2, T0, T1, T2))
	    			{
	    				return true;
	    			}
    			}
    		} 
    		else 
    		{
    			// Later triangles reuse the cached transformed vertices of m2
    			for ( int j = 0; j < nModel2Indices; j++ )
    			{
    				// Later passes skip the matrix work and read m2's positions from the cache, so
    				// m2Matrix is applied only once per call.
    				iOffset = m2._indices[j] * 3;
    				j++;
    				iOffset2 = m2._indices[j] * 3;
    		        j++;
    		        iOffset3 = m2._indices[j] * 3;
    		        
    		        T0[0] = transformedCache[iOffset];
			        T0[1] = transformedCache[iOffset + 1];
			        T0[2] = transformedCache[iOffset + 2];
					
			        T1[0] = transformedCache[iOffset2];
			        T1[1] = transformedCache[iOffset2 + 1];
			        T1[2] = transformedCache[iOffset2 + 2];
					
			        T2[0] = transformedCache[iOffset3];
			        T2[1] = transformedCache[iOffset3 + 1];
			        T2[2] = transformedCache[iOffset3 + 2];
			        
	    			if(Collision.NoDivTriTriIsect(V0, V1, V2, T0, T1, T2))
	    			{
	    				return true;
	    			}
    			}
    		}
    	}
    	
    	// Reached only when no triangle of m1 intersects any triangle of m2.
    	return false;
    }
}
