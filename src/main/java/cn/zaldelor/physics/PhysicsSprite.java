package cn.zaldelor.physics;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.LoadParams;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public final class PhysicsSprite
{
	private Texture texture;
	private Mesh[] meshes;
	private Array<Vector2> outline;
	private ShaderProgram shader;
	private float size;
	private BodyFactory factory;
	private boolean visible = true;
	private Body body;
	private Color tint = new Color(Color.b);
	private Object userData;
	private Matrix4 transform = new Matrix4();
	
	private String path;
	private AnimationData animation;
	private int frame;
	
	private PhysicsSprite() { 
		if (Gdx.b.a()) {
			compileShader();
		}
	}

	/**
	 * Loads the texture synchronously, then builds the quad mesh and traces the outline from it;
	 * the shader is built only on the GL20 path.
	 */
	PhysicsSprite(BodyFactory factory, String path, float size) {
		this.factory = factory;
		this.size = size;
		this.path = path;
		
		GameAssetManager am = BaseScreen.getSceneManager();
		texture = (Texture)am.getBlocking(path, Texture.class);
		meshes = buildMeshes(texture);
		
		outline = BodyFactory.traceOutline(texture);
		if (Gdx.b.a()) {
			compileShader();
		}
	}
	
	PhysicsSprite(BodyFactory factory, String path, int frame, float size) {
		this.factory = factory;
		this.size = size;
		this.path = path;
		this.frame = frame;
		
		GameAssetManager am = BaseScreen.getSceneManager();
		LoadParams params = new LoadParams();
		// The animation is restarted at the requested frame before the frame region is used for
		// the mesh.
		animation = (AnimationData)am.getBlockingWithParams(path, AnimationData.class, params);
		animation.restart(frame);
		meshes = buildMeshes(animation.getFrameRegion(frame));
		
		outline = animation.getTexture(frame);
		if (Gdx.b.a()) {
			compileShader();
		}
	}
	
	/**
	 * Builds a single quad of the texture's size, centred on the origin; a list of hulls is kept
	 * though it only ever holds the rectangle.
	 */
	private Mesh[] buildMeshes(Texture rd)
	{
		int tw = rd.c();
		int th = rd.d();
		
		float scale = size / factory.getPixelsPerMeter();
		Array<Vector2> rect = new Array<Vector2>();
		rect.a(new Vector2(-tw * scale / 2, th * scale / 2));
		rect.a(new Vector2(-tw * scale / 2, -th * scale / 2));
		rect.a(new Vector2(tw * scale / 2, -th * scale / 2));
		rect.a(new Vector2(tw * scale / 2, th * scale / 2));
		float s = size / factory.getPixelsPerMeter();

		Array<Array<Vector2>> hullList = new Array<Array<Vector2>>();
		hullList.a(rect);

		Mesh[] result = new Mesh[hullList.b];

		for (int i = 0; i < hullList.b; i++)
		{
			Array<Vector2> hull = hullList.a(i);
			result[i] = new Mesh(
					true, 
					rect.b, 
					rect.b, 
					new VertexAttribute[] {	
							new VertexAttribute(0, 3, "a_position"),
							new VertexAttribute(3, 2, "a_texCoord0")
					});
			// five floats per vertex: x, y, z, u, v
			float[] vertices = new float[hull.b * 5];
			short[] indices = new short[hull.b];

			for (int k = 0; k < hull.b; k++)
			{
				Vector2 cv = hull.a(k);
				// Dividing by s undoes the scale just applied, so the mesh is in pixel units and
				// draw() scales it by size.
				vertices[k * 5] = cv.e / s;
				vertices[k * 5 + 1] = cv.f / s;
				vertices[k * 5 + 2] = 0.0f;

				// Maps the centred pixel x from -tw/2..tw/2 to u in 0..1; v is flipped the same
				// way, giving v = 0 at the top edge.
				float texU = (cv.e / s + rd.c() / 2) / rd.c();
				float texV = (rd.d() / 2 - cv.f / s) / rd.d();
				
				vertices[k * 5 + 3] =  texU;
				vertices[k * 5 + 4] = texV;
				indices[k] = (short) k;
			}

			result[i].a(vertices);
			result[i].a(indices);
		}
		return result;
	}

	private void compileShader()
	{
		String vertexShader = "attribute vec4 a_position;\n";
		// Each of these loops runs once, for texture unit 0 only.
		for (int unit = 0; unit <= 0; unit++)
		{
			vertexShader += "attribute vec2 a_texCoord0;\n";
		}
		vertexShader += "uniform mat4 u_projectionViewMatrix;\n";
		
		for (int unit = 0; unit <= 0; unit++)
		{
			vertexShader += "varying vec2 v_tex0;\n";
		}
		vertexShader += "void main() {\n   gl_Position = u_projectionViewMatrix * a_position;\n";
		for (int unit = 0; unit <= 0; unit++)
		{
			vertexShader += "   v_tex0 = a_texCoord0;\n";
		}
		vertexShader += "}\n";

		String fragmentShader = buildFragmentSource();
		shader = new ShaderProgram(vertexShader, fragmentShader);
		if (!shader.b())
		{
			throw new IllegalArgumentException("Couldn't compile shader: " + shader.a());
		}
	}
	
	private static String buildFragmentSource()
	{
		String fragmentShader = "#ifdef GL_ES\n"
				+ "precision highp float;\n"
				+ "#endif\n";
		
		for (int i = 0; i <= 0; i++)
		{
			fragmentShader += "varying vec2 v_tex0;\n";
			fragmentShader += "uniform sampler2D u_texture0;\n";
		}
		
		fragmentShader += "uniform vec4 u_color;\n"
		                + "void main() {\n"
						+ " if (u_color.r == 0.0 && u_color.g == 0.0 && u_color.b == 0.0 && u_color.a == 0.0 ) { \n gl_FragColor = vec4(1, 0, 0, 0.5);\n} else { \n gl_FragColor = u_color; \n}";

		fragmentShader += " gl_FragColor = gl_FragColor * ";
		for (int i = 0; i <= 0; i++)
		{
			fragmentShader += " texture2D(u_texture0,  v_tex0)";
		}

		fragmentShader += ";\n}";

		return fragmentShader;
	}
	
	public final float getSize() {
		return size;
	}
	
	public final void setFrame(int f) {
		this.frame = f;
		if (animation != null) {
			animation.restart(f);
		}
	}
	
	public final void draw(a_2 camera)
	{
		// Body positions are in metres; multiplying by pixels per meter gives screen units that
		// match the camera.
		Vector2 position = body.getPosition().a().a(factory.getPixelsPerMeter());
		float angle = body.getAngle();
		
		GLCommon gl;
		// GL20 uses the shader with a combined matrix, while GL10 uses the fixed-function matrix
		// stacks and glColor.
		if (Gdx.b.a()) {
			gl = Gdx.i;
		} else {
			gl = Gdx.g;
		}

		gl.glActiveTexture(33984); // GL_TEXTURE0
		gl.glEnable(3553); // GL_TEXTURE_2D
		gl.glEnable(3042); // GL_BLEND
		gl.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA

		if (Gdx.b.a() == false) {
			Gdx.g.d(5889); // GL_PROJECTION
			Gdx.g.a(camera.d.b);
			Gdx.g.d(5888); // GL_MODELVIEW
			Gdx.g.a(camera.e.b);
			Gdx.g.a(1, 1, 1, 1);			
		}
		
		if (Gdx.b.a()) {
			transform.a(camera.f);
			// Translate, then rotate, then scale, so the sprite spins around its body centre and
			// the size scaling comes last.
			transform.b(position.e, position.f);
			transform.a((float) Math.toDegrees(angle));
			transform.c(size, size);
		} else {
			Gdx.g.c();
			Gdx.g.b(position.e, position.f);
			Gdx.g.b((float) Math.toDegrees(angle));
			Gdx.g.a(size, size);
		}

		if (texture != null) {
			texture.b();
		} else if (animation != null) {
			Texture tex = animation.getFrameRegion(frame);
			tex.b();
		}
		
		if (Gdx.b.a())
		{
			shader.c();
			shader.a("u_projectionViewMatrix", transform);
			shader.a("u_texture0", 0);
			shader.a("u_color", tint.o, tint.p, tint.q, tint.r);
			for (Mesh r : meshes) {
				// The four quad corners are listed in order, so they are drawn as a triangle fan.
				r.a(shader, 6); // GL_TRIANGLE_FAN
			}

			ShaderProgram.d();			
		}
		else 
		{
			Gdx.g.a(tint.o, tint.p, tint.q, tint.r);

			for (Mesh r : meshes)
			{
				r.c();
			}
			
			Gdx.g.b();
		}
	}
	
	public final void setTint(Color color)
	{
		this.tint = color;
	}
	
	public final void setBody(Body body)
	{
		this.body = body;
	}
	
	public final void setUserData(Object userData)
	{
		this.userData = userData;
	}
	
	public final boolean containsPoint(Vector2 p)
	{
		List<Vector2> v = new ArrayList<Vector2>();
		Vector2 translation = body.getPosition();
		for (Vector2 vector : outline) {
			v.add(vector);
		}
		// The probe point is moved into body-local space by subtracting the body position;
		// rotation is not taken into account.
		return Intersector.a(v, p.a().b(translation));
	}
	
	public final Array<Vector2> getOutline() {
		return outline;
	}
	
	public final Body getBody() {
		return body;
	}
	
	@Override
	public final Object clone() {
		// The private constructor builds only the shader. The clone reuses the same outline array
		// and loads its own texture or animation, but it gets no meshes and no body.
		PhysicsSprite ps = new PhysicsSprite();
		ps.factory = this.factory;
		ps.size = this.size;
		ps.outline = this.outline;
		ps.tint = new Color(this.tint);
		
		String p = this.path;
		ps.path = p;
		
		GameAssetManager am = BaseScreen.getSceneManager();
		// Paths that end in "xani" are treated as animations and all other paths as plain
		// textures.
		if (p.endsWith("xani")) {
			ps.animation = (AnimationData)am.getBlocking(p, AnimationData.class);
		} else {
			ps.texture = (Texture)am.getBlocking(p, Texture.class);
		}
		
		ps.setFrame(this.frame);
		return ps;
	}
	
	public final Object getUserData() {
		return userData;
	}
	
	public final Texture getTexture()
	{
		if (texture != null) {
			return texture;
		} else {
			// For animated sprites the texture is the region of the current frame.
			return animation.getFrameRegion(frame);
		}
	}
	
	public final Color getTint() {
		return tint;
	}
	
	public final void dispose() {
		if (meshes != null) {
			for (Mesh r : meshes)
			{
				r.dispose();
			}			
		}
		meshes = null;
		if (shader != null) {
			shader.dispose();
		}
		shader = null;
		
		GameAssetManager am = BaseScreen.getSceneManager();
		// Unloads the asset through the asset manager; texture and body stay referenced by this
		// object.
		am.unload(path);
		animation = null;
	}

}
