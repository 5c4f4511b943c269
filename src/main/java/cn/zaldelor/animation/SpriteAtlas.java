/*
 * Holds the region table of one atlas image and draws its regions with a SpriteBatch. The
 * constructor parses the region rectangles and the texture path. The texture itself arrives later
 * through setTexture, so drawing needs that call first. Regions can be drawn plainly, stretched to
 * a given size, or through one of eight orientations. loadPages can also copy each region into its
 * own power-of-two texture, which getPage then returns instead of the whole image.
 */
package cn.zaldelor.animation;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.io.DataInputStream;

public class SpriteAtlas implements Disposable {
   /**
    * Texture path read from the file, with "data/" in front. AtlasLoader loads it as a dependency.
    */
   private String path;
   private Texture texture;
   private short regionCount;
   private Texture[] pages;
   /**
    * Pixel rectangle of each region within the texture, indexed by region number.
    */
   private short[] regionX;
   private short[] regionY;
   private short[] regionWidth;
   private short[] regionHeight;

   /**
    * Reads two ignored bytes, a length-prefixed path, a region count and four shorts per region,
    * then reads and discards a trailing byte and int. On any failure it prints the stack trace and
    * keeps the fields read so far.
    */
   SpriteAtlas(String fileName) {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(com.badlogic.gdx.Gdx.files.internal("data/" + fileName).read());
         stream.readByte();
         stream.readByte();
         int nameLength = stream.readUnsignedByte();
         byte[] nameBytes = new byte[nameLength];
         stream.read(nameBytes, 0, nameLength);
         this.path = new String(nameBytes, 0, nameLength);
         this.path = "data/" + this.path;
         this.regionCount = stream.readShort();
         this.regionX = new short[this.regionCount];
         this.regionY = new short[this.regionCount];
         this.regionWidth = new short[this.regionCount];
         this.regionHeight = new short[this.regionCount];

         for(int region = 0; region < this.regionCount; ++region) {
            this.regionX[region] = stream.readShort();
            this.regionY[region] = stream.readShort();
            this.regionWidth[region] = stream.readShort();
            this.regionHeight[region] = stream.readShort();
         }

         stream.readUnsignedByte();
         stream.readInt();
      } catch (Exception ex) {
         ex.printStackTrace();
         return;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }

   }

   public final int getWidth(int region) {
      return this.regionWidth[region];
   }

   final String getPath() {
      return this.path;
   }

   // orientation 0-3: flip combinations, 4-7: the same rotated by 90 degrees
   final void drawOriented(SpriteBatch batch, float x, float y, float offsetX, float offsetY, float scaleX, float scaleY, float rotation, int region, int orientation) {
      switch(orientation) {
      // Each case places the quad so that its origin lands on (x, y). Here the corner is at (x +
      // offsetX, y - offsetY - height) and the origin is (-offsetX, offsetY + height), which add
      // back to (x, y). Offsets are therefore measured with y growing downward, and scaling and
      // rotation pivot on the anchor.
      case 0:
         batch.draw(this.texture, x + offsetX, y - offsetY - this.regionHeight[region], -offsetX, offsetY + this.regionHeight[region], this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, false);
         break;
      case 1:
         batch.draw(this.texture, x + offsetX, y - offsetY, -offsetX, offsetY, this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, true);
         break;
      // X-flipped cases shift the quad left by the region width, so the mirrored image extends
      // leftward from the offset.
      case 2:
         batch.draw(this.texture, x + offsetX - this.regionWidth[region], y - offsetY - this.regionHeight[region], this.regionWidth[region] + -offsetX, offsetY + this.regionHeight[region], this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], true, false);
         break;
      case 3:
         batch.draw(this.texture, x + offsetX - this.regionWidth[region], y - offsetY, this.regionWidth[region] + -offsetX, offsetY, this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], true, true);
         break;
      // Rotated cases swap the roles of the two offsets and add 90 degrees, yet the origin still
      // resolves to (x, y). For example, case 7 puts the corner at (x - offsetY, y - offsetX) with
      // origin (offsetY, offsetX).
      case 4:
         batch.draw(this.texture, x - offsetY - this.regionWidth[region], y - offsetX - this.regionHeight[region], offsetY + this.regionWidth[region], offsetX + this.regionHeight[region], this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation + 90.0F, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], true, false);
         break;
      case 5:
         batch.draw(this.texture, x - offsetY - this.regionWidth[region], y - offsetX, offsetY + this.regionWidth[region], offsetX, this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation + 90.0F, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], true, true);
         break;
      case 6:
         batch.draw(this.texture, x - offsetY, y - offsetX - this.regionHeight[region], offsetY, offsetX + this.regionHeight[region], this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation + 90.0F, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, false);
         break;
      // Orientation values outside 0 to 7 draw nothing.
      case 7:
         batch.draw(this.texture, x - offsetY, y - offsetX, offsetY, offsetX, this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, rotation + 90.0F, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, true);
      }

   }

   public final void draw(SpriteBatch batch, int region, float x, float y) {
      this.draw(batch, region, x, y, 1.0F, 1.0F);
   }

   /**
    * The origin is the region's center, so scaling grows around it. No rotation is applied.
    */
   public final void draw(SpriteBatch batch, int region, float x, float y, float scaleX, float scaleY) {
      batch.draw(this.texture, x, y, this.regionWidth[region] / 2.0F, this.regionHeight[region] / 2.0F, this.regionWidth[region], this.regionHeight[region], scaleX, scaleY, 0.0F, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, false);
   }

   /**
    * Stretches the region to width by height and rotates it around the given origin, without
    * scaling.
    */
   final void draw(SpriteBatch batch, int region, float x, float y, float originX, float originY, float width, float height, float rotation) {
      batch.draw(this.texture, x, y, originX, originY, width, height, 1.0F, 1.0F, rotation, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region], false, false);
   }

   /**
    * Must be called before any draw or loadPages. AtlasLoader calls it once the texture has
    * loaded.
    */
   final void setTexture(Texture texture) {
      this.texture = texture;
   }

   public final int getHeight(int region) {
      return this.regionHeight[region];
   }

   // copies every region into its own power-of-two texture
   final void loadPages() {
      // Runs once. Later calls do nothing until reload clears pages.
      if (this.pages == null) {
         this.pages = new Texture[this.regionCount];
         TextureData data = this.texture.getTextureData();
         if (!data.isPrepared()) {
            data.prepare();
         }

         // Copying pixels needs the image in memory. The texture data is prepared if needed and
         // its pixmap consumed, then disposePixmap releases it after the loop.
         Pixmap source = data.consumePixmap();

         for(int region = 0; region < this.regionCount; ++region) {
            // Example: a 100 by 30 region gets a 128 by 32 page, with the region copied to its
            // top-left corner.
            int pageWidth = MathUtils.nextPowerOfTwo(this.regionWidth[region]);
            int pageHeight = MathUtils.nextPowerOfTwo(this.regionHeight[region]);
            Pixmap page = new Pixmap(pageWidth, pageHeight, source.getFormat());
            // With blending off, source pixels, alpha included, are copied rather than mixed.
            page.setBlending(Pixmap.Blending.None);
            page.drawPixmap(source, 0, 0, this.regionX[region], this.regionY[region], this.regionWidth[region], this.regionHeight[region]);
            this.pages[region] = new Texture(page);
            this.pages[region].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            this.pages[region].setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
         }

         data.disposePixmap();
      }
   }

   /**
    * Before loadPages runs, every region maps to the whole atlas texture.
    */
   final Texture getPage(int region) {
      return this.pages == null ? this.texture : this.pages[region];
   }

   /**
    * Drops the page array and builds it again from the texture.
    */
   final void reload() {
      this.pages = null;
      this.loadPages();
   }

   @Override
   public void dispose() {
      // Disposes the page textures and drops the region arrays. The texture from setTexture is not
      // disposed here.
      for(int i = 0; i < this.regionCount; ++i) {
         this.regionX = null;
         this.regionY = null;
         this.regionWidth = null;
         this.regionHeight = null;
      }

      if (this.pages != null) {
         for(int i = 0; i < this.pages.length; ++i) {
            this.pages[i].dispose();
         }

         this.pages = null;
      }

   }
}
