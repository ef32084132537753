/*
 * Builds one shared ShaderProgram from the two GLSL sources on first request and keeps it in a
 * static field until dispose. Both methods are synchronized on the class, so check-and-create and
 * release cannot interleave.
 */
package com.quatera.moo.component.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Holds the shared single-colour shader: RGB is the batch (vertex) colour and A is the vertex
 * alpha times the texture alpha, so a sprite's shape is filled with one colour. Created on first
 * use (GL must be up); callers put it on a batch and reset with batch.setShader(null).
 */
public class ShaderProgramHolder {
	/**
	 * Uses the standard ShaderProgram attribute names and the u_projTrans uniform, so a
	 * SpriteBatch can feed this shader without changes; the vertex colour goes on to the fragment
	 * stage.
	 */
	private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "  v_color.a = v_color.a * (255.0/254.0);\n"
			+ "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";
	/**
	 * Texture RGB is dropped and only its alpha shapes the fill, e.g. a texel with alpha 0 stays
	 * transparent whatever the batch colour is.
	 */
	private static final String FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = vec4(v_color.rgb, v_color.a * texture2D(u_texture, v_texCoords).a);\n"
			+ "}\n";

	private static ShaderProgram singleColorShader;

	private ShaderProgramHolder() {
	}

	public static synchronized ShaderProgram getSingleColorShader() {
		if (singleColorShader == null) {
			// On failure nothing is cached, so every later call compiles again and throws again.
			final ShaderProgram shader = new ShaderProgram(VERTEX, FRAGMENT);
			if (!shader.isCompiled()) {
				throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
			}
			singleColorShader = shader;
		}
		return singleColorShader;
	}

	/**
	 * Releases the shader with the GL context (RootStage.dispose); a later get makes a new one for
	 * the next context.
	 */
	public static synchronized void dispose() {
		if (singleColorShader != null) {
			// Nulling the field after dispose makes getSingleColorShader build a fresh program
			// instead of returning a disposed one.
			singleColorShader.dispose();
			singleColorShader = null;
		}
	}
}
