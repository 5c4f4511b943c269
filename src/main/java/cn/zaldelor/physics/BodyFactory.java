package cn.zaldelor.physics;

import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.geometry.ContourTracer;
import cn.zaldelor.geometry.PolygonUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public final class BodyFactory
{
	private float pixelsPerMeter;
	private boolean ready = false;
	private World world;
	
	public BodyFactory(World world)
	{
		this.world = world;
		this.pixelsPerMeter = 100;
	}
	
	private Body createChainBody(PhysicsSprite sprite, BodyType bodyType, float x, float y, float angle, FixtureDef fixtureDef)
	{
		// set up a body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.x = x;
		bodyDef.position.y = y;
		bodyDef.angle = angle;
		Body body = world.createBody(bodyDef);
		
		// add chain shape
		ChainShape chain = new ChainShape();
		Array<Vector2> outline = sprite.getOutline();
		
		// make sure the outline is counter clockwise before adding
		if (!PolygonUtils.isCounterClockwise(outline))
		{
			// Reversing mutates the sprite's own outline array, so the sprite keeps the corrected
			// winding.
			outline.reverse();
		}
		// get all the vertices
		Vector2[] vertices = new Vector2[outline.size];
		for (int i = 0; i < vertices.length; i++)
		{
			// These vectors are the outline's own objects, not copies, so the centring and scaling
			// below rewrite the sprite's outline in place.
			vertices[i] = outline.get(i);
			vertices[i].x -= sprite.getTexture().getWidth() / 2.0f;
			// Pixel rows grow downward, so y is flipped around the texture centre to get a y-up
			// offset; a 64 px tall texture maps row 0 to +32 and row 64 to -32.
			vertices[i].y = sprite.getTexture().getHeight() / 2.0f - vertices[i].y;
			// Converts pixels to metres: with size 1 and 100 pixels per meter, a 64 px wide
			// texture spans 0.64 m.
			vertices[i].scl(sprite.getSize() / pixelsPerMeter);	
		}
		
		// create chain as loop
		chain.createLoop(vertices);
		fixtureDef.shape = chain;
		body.createFixture(fixtureDef);
		chain.dispose();
		return body;
	}
	
	public final float getPixelsPerMeter()
	{
		return pixelsPerMeter;
	}
	
	private Body createPolygonBody(PhysicsSprite sprite, BodyType bodyType, Array<Array<Vector2>> hulls, float x, float y, float angle, FixtureDef fixtureDef)
	{
		float scale = sprite.getSize() / pixelsPerMeter;
		// Texture extent in metres, used to move the origin from the top-left pixel to the body
		// centre.
		Vector2 aabb = new Vector2(sprite.getTexture().getWidth() * scale, sprite.getTexture().getHeight() * scale);
		// list of all the shapes making up the body
		Array<PolygonShape> shapes = new Array<PolygonShape>(hulls.size);
		for (int i = 0; i < hulls.size; i++)
		{
			// active shape
			Array<Vector2> hull = hulls.get(i);
			Vector2[] vertices = new Vector2[hull.size];
			
			for (int k = 0; k < hull.size; k++)
			{
				// The point is copied first, so scaling here leaves the decomposed hulls
				// untouched.
				Vector2 point = hull.get(k).cpy();
				// scale to what we want
				point.x *= scale;
				point.y *= scale;
					
				// translate 'zero point' to the centre of the box that is the AABB
				point.x -= aabb.x/2;
				point.y = aabb.y/2 - point.y;
				vertices[k] = point;
			}
			PolygonShape polygon = new PolygonShape();
			polygon.set(vertices);
			shapes.add(polygon);
		}
		
		// set up a body
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.x = x;
		bodyDef.position.y = y;
		bodyDef.angle = angle;
		bodyDef.allowSleep = true;
		bodyDef.awake = true;
		bodyDef.active = true;
		bodyDef.fixedRotation = false;
		bodyDef.active = true;
		// A fast moving body that should be prevented from tunnelling 
		// through other moving bodies. Note that all bodies are 
		// prevented from tunnelling through kinematic and static 
		// bodies. This setting is only considered on dynamic bodies
		bodyDef.bullet = false;
		
		Body body = world.createBody(bodyDef);
		
		// add all the shapes to the body
		for (int i = 0; i < shapes.size; i++)
		{
			fixtureDef.shape = shapes.get(i);
			body.createFixture(fixtureDef);
		}

		// The shapes can be disposed once every fixture has been created from them.
		for (int i = 0; i < shapes.size; i++)
		{
			shapes.get(i).dispose();
		}
		shapes.clear();
		
		return body;
	}

	public final PhysicsSprite createSprite(String path, float size, BodyType bodyType, Shape.Type shapeType, float x, float y, float angle, FixtureDef fixtureDef)
	{
		// load from resource manager
		PhysicsSprite sprite = new PhysicsSprite(this, path, size);
		
		// 1. trace textures
		// 2. convert into polygon
		// 3. polygon -> body with fixture
		Array<Array<Vector2>> polygons = cleanPolygons(sprite.getOutline());
		// A code of -1 means no usable polygon is left, and the caller gets null instead of a
		// sprite.
		if (classifyShape(polygons) == -1)
		{
			sprite = null;
		}
		else 
		{
			Body body = null;
			// Any other shape type leaves the body null, and the sprite is still returned without
			// one.
			if (shapeType == Shape.Type.Chain) {
				body = createChainBody(sprite, bodyType, x, y, angle, fixtureDef);
			} else if (shapeType == Shape.Type.Polygon) {
				body = createPolygonBody(sprite, bodyType, polygons, x, y, angle, fixtureDef);
			}
			if (body != null) {
				body.setUserData(sprite);
			}
			sprite.setBody(body);
		}
		return sprite;
	}
	
	public final PhysicsSprite createAnimatedSprite(String path, int frame, float size,
			BodyType bodyType, Shape.Type shapeType, float x, float y, float angle, FixtureDef fixtureDef)
	{
		PhysicsSprite sprite = new PhysicsSprite(this, path, frame, size);
		
		Array<Array<Vector2>> polygons = cleanPolygons(sprite.getOutline());
		if (classifyShape(polygons) == -1)
		{
			sprite = null;
		}
		else 
		{
			Body body = null;
			if (shapeType == Shape.Type.Chain) {
				body = createChainBody(sprite, bodyType, x, y, angle, fixtureDef);
			} else if (shapeType == Shape.Type.Polygon) {
				body = createPolygonBody(sprite, bodyType, polygons, x, y, angle, fixtureDef);
			}
			if (body != null) {
				body.setUserData(sprite);
			}
			sprite.setBody(body);
		}
		return sprite;
	}

	public static Array<Vector2> traceOutline(Texture texture)
	{
		TextureData data = texture.getTextureData();
		// Pixel data may not be loaded yet; it is prepared here before the pixmap is read.
		if (!data.isPrepared()) 
			data.prepare();

		Pixmap currentPixmap = data.consumePixmap();

		final int w = currentPixmap.getWidth();
		final int h = currentPixmap.getHeight();
		final int[] pixels = new int[w * h];

		for (int y = 0; y < h; ++y)
		{
			for (int x = 0; x < w; ++x)
			{
				// Pixels are stored row-major, one int per pixel, index y * w + x.
				pixels[y * w + x] = currentPixmap.getPixel(x, y);
			}
		}

		if (data.disposePixmap()) {
			currentPixmap.dispose();
		}
		
		Array<Vector2> result = new Array<Vector2>();
		try {
			result = ContourTracer.trace(pixels, w, h);
		} catch (Exception e) {
			Gdx.app.log(BaseScreen.class.toString(), e.getMessage());
		}
		
		// If tracing threw, result stays empty, and an empty outline yields no sprite.
		if (!PolygonUtils.isCounterClockwise(result))
			result.reverse();
		return result;
	}

	/**
	 * Forces the outline to counter-clockwise order before decomposing, then turns every
	 * counter-clockwise piece clockwise; any exception during decomposition yields no pieces.
	 */
	private static Array<Array<Vector2>> cleanPolygons(Array<Vector2> outline)
	{
		if (!PolygonUtils.isCounterClockwise(outline)) {
			outline.reverse();
		}
		Array<Array<Vector2>> result = null;
		try {
			result = PolygonUtils.decompose(outline);
			
			// reverse the winding of every counter clockwise polygon in result
			for (int i = 0; i < result.size; i++) {
				Array<Vector2> poly = result.get(i);
				if (PolygonUtils.isCounterClockwise(poly)) {
					poly.reverse();
				}
			}
		} catch (Exception e) {
			result = new Array<Array<Vector2>>();
		}
		return result;
	}
	
	/**
	 * Returns -1 when no polygon survives, 1 when the summed area is above 1000, otherwise 0.
	 * Polygons with area below 5 are removed from the list in place.
	 */
	private static short classifyShape(Array<Array<Vector2>> shape)
	{
		float totalSize = 0;		
		for (int i = 0; i < shape.size; i++)
		{
			float currentSize = Math.abs(PolygonUtils.getArea(shape.get(i)));
			// The total includes the area of polygons that are dropped below.
			totalSize += currentSize;
			if (currentSize < 5) // drop polygons with a tiny area
			{
				shape.removeIndex(i);
				// Steps back after a removal so the element shifted into slot i is still checked.
				i--;
			}
		}
		short code = 0; // ok
		if (shape.size == 0) {
			code = -1; // error
		}
		else if (totalSize > 1000)	{
			code = 1; // warning	
		}
		return code;
	}
}
