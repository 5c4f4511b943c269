/*
 * Draws a textured quad at the pose of a Box2D body and gives the outline used to build and
 * hit-test that body. A sprite loads either a still texture or one animation frame through the
 * shared asset manager, then builds a mesh of one centred rectangle, gets its outline and compiles
 * its shader. BodyFactory then attaches the body with setBody, which draw and containsPoint need
 * first. dispose frees the mesh and shader and unloads the asset by path.
 */
package cn.zaldelor.physics;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.animation.LoadParams;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

public final class PhysicsSprite
{
	private Texture texture;
	private Mesh[] meshes;
	/**
	 * BodyFactory's chain path rewrites these same vectors in place, centring and scaling them, so
	 * their units depend on which body type was built.
	 */
	private Array<Vector2> outline;
	private ShaderProgram shader;
	private float size;
	private BodyFactory factory;
	private boolean visible = true;
	private Body body;
	private Color tint = new Color(Color.WHITE);
	private Object userData;
	private Matrix4 transform = new Matrix4();
	
	private String path;
	private AnimationData animation;
	private int frame;
	
	/**
	 * Used only by clone, which fills in every other field itself.
	 */
	private PhysicsSprite() { 
		compileShader();
	}

	/**
	 * Loads the texture synchronously, then builds the quad mesh and traces the outline from it.
	 */
	PhysicsSprite(BodyFactory factory, String path, float size) {
		this.factory = factory;
		this.size = size;
		this.path = path;
		
		GameAssetManager am = BaseScreen.getAssetManager();
		// Blocks until the asset manager has loaded the texture.
		texture = am.getBlocking(path, Texture.class);
		meshes = buildMeshes(texture);
		
		outline = BodyFactory.traceOutline(texture);
		compileShader();
	}
	
	PhysicsSprite(BodyFactory factory, String path, int frame, float size) {
		this.factory = factory;
		this.size = size;
		this.path = path;
		this.frame = frame;
		
		GameAssetManager am = BaseScreen.getAssetManager();
		LoadParams params = new LoadParams();
		animation = am.getBlockingWithParams(path, AnimationData.class, params);
		animation.restart(frame);
		// The mesh is sized from this frame's region, so frames of other sizes would still draw on
		// this quad.
		meshes = buildMeshes(animation.getFrameRegion(frame));
		
		// The animation's outline is shared by every sprite of it, and a chain body rewrites its
		// sprite's outline in place, so each sprite takes its own copy.
		outline = new Array<Vector2>();
		for (Object point : animation.getOutline(frame)) {
			outline.add(((Vector2) point).cpy());
		}
		compileShader();
	}
	
	private Mesh[] buildMeshes(Texture image)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		
		// With size 50 and 100 pixels per meter, scale is 0.5, so a 200x100 image gives corners at
		// x = ±50 and y = ±25.
		float scale = size / factory.getPixelsPerMeter();
		Array<Vector2> rect = new Array<Vector2>();
		rect.add(new Vector2(-width * scale / 2, height * scale / 2));
		rect.add(new Vector2(-width * scale / 2, -height * scale / 2));
		rect.add(new Vector2(width * scale / 2, -height * scale / 2));
		rect.add(new Vector2(width * scale / 2, height * scale / 2));

		Array<Array<Vector2>> hullList = new Array<Array<Vector2>>();
		hullList.add(rect);

		// One mesh per hull; here the only hull is the rectangle.
		Mesh[] result = new Mesh[hullList.size];

		for (int i = 0; i < hullList.size; i++)
		{
			Array<Vector2> hull = hullList.get(i);
			// Room for four vertices and four indices, one per rectangle corner.
			result[i] = new Mesh(
					true, 
					rect.size, 
					rect.size, 
					new VertexAttribute[] {	
							new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
							new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0")
					});
			// five floats per vertex: x, y, z, u, v
			float[] vertices = new float[hull.size * 5];
			short[] indices = new short[hull.size];

			for (int k = 0; k < hull.size; k++)
			{
				Vector2 point = hull.get(k);
				// Dividing by scale undoes the scale just applied, so the mesh is in pixel units and
				// draw() scales it by size.
				vertices[k * 5] = point.x / scale;
				vertices[k * 5 + 1] = point.y / scale;
				vertices[k * 5 + 2] = 0.0f;

				// Maps the centred pixel x from -width/2..width/2 to u in 0..1; v is flipped the same
				// way, giving v = 0 at the top edge.
				float texU = (point.x / scale + image.getWidth() / 2) / image.getWidth();
				float texV = (image.getHeight() / 2 - point.y / scale) / image.getHeight();
				
				vertices[k * 5 + 3] =  texU;
				vertices[k * 5 + 4] = texV;
				// Indices 0 to 3 in order, which draw renders as a triangle fan covering the quad.
				indices[k] = (short) k;
			}

			result[i].setVertices(vertices);
			result[i].setIndices(indices);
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
		if (!shader.isCompiled())
		{
			throw new IllegalArgumentException("Couldn't compile shader: " + shader.getLog());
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
		
		// A tint that is all zero draws half-transparent red; any other tint is used as the base
		// colour, and both are then multiplied by the texture sample.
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
	
	public final void setFrame(int frame) {
		this.frame = frame;
		if (animation != null) {
			animation.restart(frame);
		}
	}
	
	public final void draw(Camera camera)
	{
		// Body positions are in meters, so multiplying by pixels per meter puts the sprite in the
		// pixel space the camera uses.
		Vector2 position = body.getPosition().cpy().scl(factory.getPixelsPerMeter());
		float angle = body.getAngle();
		
		GL20 gl = Gdx.gl20;

		gl.glActiveTexture(GL20.GL_TEXTURE0);
		gl.glEnable(GL20.GL_BLEND);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Each call multiplies onto the camera matrix, so the mesh is scaled by size first, then
		// rotated, then moved to the body's position. Matrix4.rotate takes degrees, hence the
		// conversion from the body's radians.
		transform.set(camera.combined);
		transform.translate(position.x, position.y, 0);
		transform.rotate(0, 0, 1, (float) Math.toDegrees(angle));
		transform.scale(size, size, 1);

		// Animated sprites have no texture, so the current frame's region is bound instead.
		if (texture != null) {
			texture.bind();
		} else if (animation != null) {
			animation.getFrameRegion(frame).bind();
		}
		
		shader.bind();
		shader.setUniformMatrix("u_projectionViewMatrix", transform);
		shader.setUniformi("u_texture0", 0);
		shader.setUniformf("u_color", tint.r, tint.g, tint.b, tint.a);
		for (Mesh mesh : meshes) {
			mesh.render(shader, GL20.GL_TRIANGLE_FAN);
		}
	}
	
	public final void setTint(Color color)
	{
		// Keeps the caller's Color object itself, so later changes to it show up in the next draw.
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
		// Only the body's position is subtracted, not its angle, so p is tested against the
		// outline as currently stored.
		Vector2 translation = body.getPosition();
		return Intersector.isPointInPolygon(outline, p.cpy().sub(translation));
	}
	
	public final Array<Vector2> getOutline() {
		return outline;
	}
	
	public final Body getBody() {
		return body;
	}
	
	@Override
	public final Object clone() {
		PhysicsSprite copy = new PhysicsSprite();
		copy.factory = this.factory;
		copy.size = this.size;
		// The copy shares the same outline array as this sprite.
		copy.outline = this.outline;
		copy.tint = new Color(this.tint);
		
		copy.path = this.path;
		
		GameAssetManager am = BaseScreen.getAssetManager();
		// Paths ending in "xani" are loaded as animations; any other path is loaded as a texture.
		if (path.endsWith("xani")) {
			copy.animation = am.getBlocking(path, AnimationData.class);
		} else {
			copy.texture = am.getBlocking(path, Texture.class);
		}
		
		// Restarts the copy's animation at this sprite's frame when one was loaded; for a texture
		// it only stores the frame.
		copy.setFrame(this.frame);
		return copy;
	}
	
	public final Object getUserData() {
		return userData;
	}
	
	public final Texture getTexture()
	{
		if (texture != null) {
			return texture;
		} else {
			// Returns the current frame's region when the sprite was built from an animation.
			return animation.getFrameRegion(frame);
		}
	}
	
	public final Color getTint() {
		return tint;
	}
	
	public final void dispose() {
		if (meshes != null) {
			for (Mesh mesh : meshes)
			{
				mesh.dispose();
			}			
		}
		meshes = null;
		if (shader != null) {
			shader.dispose();
		}
		shader = null;
		
		GameAssetManager am = BaseScreen.getAssetManager();
		// Unloads by path, releasing this sprite's hold on the texture or animation it loaded.
		am.unload(path);
		animation = null;
	}

}
