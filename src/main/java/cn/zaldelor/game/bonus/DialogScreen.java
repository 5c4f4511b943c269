/*
 * Scene node that plays a scripted conversation read from a config node. The constructor loads the
 * shade texture, an optional head animation and a bitmap font, then shows dialog entry 1.
 * loadDialog splits an entry's content into pages and places its head off screen. Each update
 * slides the head in, and each tap moves to the next page, then the next entry, and after the last
 * entry removes the node.
 */
package cn.zaldelor.game.bonus;

import java.util.List;

import lib.collection.JEList;

import cn.zaldelor.animation.AnimationData;
import cn.zaldelor.animation.BaseScreen;
import cn.zaldelor.animation.GameAssetManager;
import cn.zaldelor.script.core.ConfigNode;
import cn.zaldelor.script.core.ConfigValues;
import cn.zaldelor.scene.BaseNode;
import cn.zaldelor.scene.Node;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

public final class DialogScreen extends BaseNode implements Node
{
	/**
	 * Horizontal inset of the text; wrapped text gets screenWidth minus twice this as its width.
	 */
	private static final float margin = 225 * BaseScreen.scaleX;
	private Texture shadeTexture;
	private OrthographicCamera camera;
	private BitmapFont font;
	private List<String> lines;
	private int lineIndex;
	private SpriteBatch batch;
	private int headAlign;
	private int headId;
	private JEList<Vector2> positions;
	private boolean slideDone;
	private String name;
	private ConfigNode dialogData;
	private int dialogIndex;
	private AnimationData animation;
	public DialogScreen(ConfigNode config)
	{
		camera = new OrthographicCamera(BaseScreen.screenWidth, BaseScreen.screenHeight);
		camera.position.set(BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0);
		camera.update();
		batch = new SpriteBatch();
		GameAssetManager assetManager = BaseScreen.getAssetManager();
		shadeTexture = assetManager.getBlocking("data/D_Shade.png", Texture.class);
		positions = new JEList<>();
		String animName = ConfigValues.asString(config.get("Animation"));
		// A missing or blank name leaves animation null, so no head is restarted or drawn.
		if (animName != null && !(animName = animName.trim()).equals(""))
		{
			animation = assetManager.getBlocking(animName, AnimationData.class);
		}
		String fontName = ConfigValues.asString(config.get("font"));
		fontName = "data/" + fontName;
		// The texture shares the font file's name up to its first dot, e.g. font "dlg.fnt" opens
		// data/dlg.fnt with data/dlg.png.
		String textureName = fontName.substring(0, fontName.indexOf(".")) + ".png";
		font = new BitmapFont(Gdx.files.internal(fontName), Gdx.files.internal(textureName), false);
		font.getData().setScale(BaseScreen.scaleX, BaseScreen.scaleY);
		dialogData = (ConfigNode) config.get("dialog");
		dialogIndex = 1;
		loadDialog(dialogIndex);
	}

	private void loadDialog(int i)
	{
		ConfigNode node = (ConfigNode) dialogData.get(i);
		name = ConfigValues.asString(node.get("name"));
		String content = ConfigValues.asString(node.get("content"));
		// A named entry gets three text lines per page because the name takes the top row of the
		// box; an unnamed one gets four.
		lines = splitPages(font, content, BaseScreen.screenWidth - margin * 2, name != null ? font.getLineHeight() * 3 : font.getLineHeight() * 4);
		headId = ConfigValues.asNumber(node.get("Head_id")).intValue();
		if (animation != null)
			animation.restart(headId);
		headAlign = ConfigValues.asNumber(node.get("Head_align")).intValue();
		// Exactly one position is kept, so positions.first() always refers to the current head.
		positions.clear();
		// heads aligned left (4) or right (8) start off screen and slide in
		switch (headAlign)
		{
		case 4:
			positions.add(new Vector2(-300 * BaseScreen.scaleX, 0));
			break;
		case 8:
			positions.add(new Vector2(BaseScreen.screenWidth + 300 * BaseScreen.scaleX, 0));
			break;
		}
	}
	
	@Override
	public final void update(float elapsedTime)
	{
		super.update(elapsedTime);
		camera.update();
		// The head moves a fixed 10 * scaleX per update, not per second; at scale 1 a left head
		// starting at -300 reaches 0 after 30 updates and is clamped there.
		if (!slideDone)
			switch (headAlign)
			{
			case 4:
			{
				positions.first().add(10 * BaseScreen.scaleX, 0);
				if (positions.first().x >= 0)
				{
					positions.first().x = 0;
					slideDone = true;
				}
			}
				break;
			case 8:
			{
				positions.first().sub(10 * BaseScreen.scaleX, 0);
				if (positions.first().x <= BaseScreen.screenWidth)
				{
					positions.first().x = BaseScreen.screenWidth;
					slideDone = true;
				}
			}
				break;
			}
		if (Gdx.input.justTouched())
		{
			lineIndex++;
			// Going past the last page resets slideDone so the next head slides in; lineIndex is
			// only reset when another entry exists, because the node is removed after the last
			// one.
			if (lineIndex == lines.size())
			{
				slideDone = false;
				dialogIndex++;
				if (dialogIndex <= dialogData.size())
				{
					loadDialog(dialogIndex);
					lineIndex = 0;
				}
				else
					removeFromParent();
			}
		}
	}

	@Override
	public final void onRemoved() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public final void render(float elapsedTime)
	{
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		Color oldColor = batch.getColor().cpy();
		batch.setColor(0, 0, 0, 0.5f);
		batch.draw(shadeTexture, 0f, 0f, 8, 8, BaseScreen.screenWidth, (int) (font.getLineHeight() * 5));
		batch.setColor(oldColor);
		// Rows are measured in line heights up from the bottom: the name baseline sits at 4.5, and
		// the page starts at 3.5, or at 4 when there is no name.
		if (name != null)
		{
			font.draw(batch, name, margin, font.getLineHeight() * 4.5f);
			font.draw(batch, lines.get(lineIndex), margin, font.getLineHeight() * 3.5f, BaseScreen.screenWidth - margin * 2, Align.left, true);
		}
		else
		{
			font.draw(batch, lines.get(lineIndex), margin, font.getLineHeight() * 4f, BaseScreen.screenWidth - margin * 2, Align.left, true);
		}
		if (animation != null)
		{
			if (headAlign == 4)
				animation.draw(headId, batch, positions.first().x, positions.first().y, false);
			else
				animation.draw(headId, batch, positions.first().x, positions.first().y, true);
		}
		batch.end();
	}
	
	/**
	 * Splits text into pages: it is wrapped to the width (at the last space of a line when there is
	 * one, else at any character) and the lines are packed into pages as tall as the height.
	 */
	static List<String> splitPages(BitmapFont font, String text, float width, float height)
	{
		int perPage = Math.max(1, (int) (height / font.getLineHeight()));
		GlyphLayout layout = new GlyphLayout();
		List<String> pages = new JEList<>();
		StringBuilder page = new StringBuilder();
		int lineCount = 0;
		// The -1 limit keeps trailing empty pieces, and the do-while turns each empty piece into
		// an empty line.
		for (String rest : text.split("\n", -1))
		{
			do
			{
				// end grows while the first end + 1 characters still fit, so a line keeps at least
				// one character even if that character alone is too wide.
				int end = Math.min(1, rest.length());
				while (end < rest.length())
				{
					layout.setText(font, rest.substring(0, end + 1));
					if (layout.width > width)
						break;
					end++;
				}
				int space = rest.lastIndexOf(' ', end);
				// Only a partial line breaks at a space, and a space at index 0 is ignored; e.g.
				// if ten characters fit, "hello big world" breaks at index 9 into "hello big" and
				// "world".
				if (end < rest.length() && space > 0)
					end = space;
				// A full page is flushed before the line that would overflow it, so with three
				// lines per page, seven lines give pages of 3, 3 and 1.
				if (lineCount == perPage)
				{
					pages.add(page.toString());
					page.setLength(0);
					lineCount = 0;
				}
				page.append(lineCount > 0 ? "\n" : "").append(rest, 0, end);
				lineCount++;
				rest = rest.substring(rest.startsWith(" ", end) ? end + 1 : end);
			}
			while (rest.length() > 0);
		}
		pages.add(page.toString());
		return pages;
	}

	@Override
	public final void dispose() {
		BaseScreen.getAssetManager().unloadObject(animation);
		BaseScreen.getAssetManager().unloadObject(shadeTexture);
		// The font was built directly rather than through the asset manager, so it is disposed
		// here.
		batch.dispose();
		font.dispose();
	}
}
