/*
 * Chooses and fires the computer's shot. aim() reads balls, pockets, level and aim offsets from
 * the current PoolScreen, builds one candidate per non-cue MovingBall and pocket, and sorts them
 * by how close their angle gap is to maxAngle. It then ray-tests each in order and passes the
 * first clear one to the CueArm. Ray tests report blocks through AimRayCallback setting rayHit.
 */
package cn.zaldelor.game.actor;

import cn.zaldelor.game.bonus.PoolScreen;
import cn.zaldelor.game.clubpool.ClubPoolGame;
import lib.collection.JEList;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

/*
 * 2D 球台瞄准系统
 */
public final class Aimer {
	/**
	 * Read by AimRayCallback so the cue ball's own fixture never counts as blocking.
	 */
	ObjectBall cueBall;
	private JEList<Vector3> candidates;
	private JEList<GameObject> targets;
	private JEList<Vector2> anchors;
	/**
	 * x is the ball index in scene.getBalls(), y the pocket index in anchors; both are cast back
	 * to int when read.
	 */
	private JEList<Vector2> targetIndices;
	/**
	 * Per group, x is the largest random offset on each axis and y its weight.
	 */
	private JEList<Vector2> weights;
	/**
	 * Sort target for the angle gap: 180 means the strike direction is opposite the pocket-to-ball
	 * vector, so the cue ball travels along the line from object ball to pocket.
	 */
	private float maxAngle = 180f;
	private RayCastCallback rayCallback = new AimRayCallback(this);
	/**
	 * Level index; an offset is added only when a 0..100 roll exceeds it, so level 20 perturbs 80
	 * of 101 rolls.
	 */
	private int bounceChance;
	/**
	 * Stays true once the callback sets it, so aim() must clear it after each blocked test or
	 * every later candidate would read as blocked.
	 */
	boolean rayHit;

	public final void aim() {
		// 获取页面状态
		PoolScreen scene;
		scene = ClubPoolGame.getInstance().getScene();
		anchors = scene.getPockets();
		cueBall = (ObjectBall) scene.getCueBall();
		candidates = new JEList<>();
		targets = new JEList<>();
		targetIndices = new JEList<>();
		bounceChance = scene.getLevelIndex();
		weights = scene.getAimOffsets();

		// 获取白球位置
		Vector2 cueBallPosition = cueBall.getBody().getPosition();
		for (int ballNumber = 0, objectCount = scene.getBalls().size(); ballNumber < objectCount; ballNumber++) {
			GameObject gameObject = scene.getBalls().get(ballNumber);
			if (gameObject instanceof MovingBall && !gameObject.isCueBall()) {
				// 为每个袋口记录一个候选击球
				for (int pocketCount = anchors.size(), pocketNumber = 0; pocketNumber < pocketCount; pocketNumber++) {
					// 获取中心点与袋口中心的位置向量的角度
					Vector2 anchorPosition = anchors.get(pocketNumber);
					// Angle of the pocket-to-ball vector; the contact point lies out from the ball
					// along it, on the side away from the pocket.
					float pocketAngleDegrees = gameObject.getBody().getPosition().cpy().sub(anchorPosition).angleDeg();
					// 获取与球体中心连线经过袋口中心时，球体边缘的触球点
					Vector2 anchorPoint = gameObject.getBody().getPosition().cpy()
							.add(PoolScreen.polarVector(pocketAngleDegrees, gameObject.getDiameter() * 2));

					// 求得随机落袋“F”，落袋方向会在触球点-F与+F之间
					Vector2 randomOffset = new Vector2();
					// 按概率对触球点加入随机偏移，偏移范围按权重分组抽取
					if (MathUtils.random(100) > bounceChance) {
						// Adding float weights to an int truncates the running sum.
						int totalWeight = 0;
						for (Vector2 w : weights) {
							totalWeight += w.y;
						}
						// The draw can equal totalWeight, which no group range covers, so it falls
						// back to group 0.
						int distributionValue = MathUtils.random(totalWeight);
						// 未落入任何分组时使用第一组
						int chosen = 0;
						// Walks cumulative ranges [base, base + y): with weights 50, 30, 20 a draw
						// of 65 misses [0,50) and lands in [50,80), picking group 1.
						for (int weightsCount = weights.size(), group = -1, baseWeight = 0; group < weightsCount - 1; group++) {
							if (distributionValue >= baseWeight
									&& distributionValue < baseWeight + weights.get(group + 1).y) {
								chosen = group + 1;
								break;
							}
							baseWeight += weights.get(group + 1).y;
						}
						randomOffset.set(MathUtils.random(-weights.get(chosen).x, weights.get(chosen).x),
								MathUtils.random(-weights.get(chosen).x, weights.get(chosen).x));
					}

					// 对触球点加入随机偏移
					Vector2 strikePointCenterDirection = anchorPoint.add(randomOffset).cpy();
					// 求得白球到触球点的向量
					Vector2 strikeDirectionVector = strikePointCenterDirection.sub(cueBallPosition);
					// 求得白球到触球点的角度
					float strikeDirectionAngle = strikeDirectionVector.angleDeg();

					// 记录击球方向与袋口方向的角度之差
					float angleDeviation = Math.abs((strikeDirectionAngle - pocketAngleDegrees) % 360);
					// % keeps the sign of the difference, so abs yields 0..360: strike 350 and
					// pocket 10 give 340.
					candidates.add(new Vector3(pocketAngleDegrees, strikeDirectionAngle, angleDeviation));
					targets.add(gameObject);
					targetIndices.add(new Vector2(ballNumber, pocketNumber));
				}
			}
		}
		// 根据角度差对收集的候选球进行排序
		sortByDeviation(candidates, targets, targetIndices, 0, candidates.size() - 1,
				maxAngle);
		// 依次对候选球进行射线测试，第一个两条路线都无遮挡的候选将被击打
		boolean shotFired = false;
		for (int targetCount = targets.size(), number = 0; number < targetCount; number++) {
			// 白球中心第一个射线，目标为物体球边缘触球点
			Vector2 obj = targets.get(number).getBody().getPosition().cpy()
					.add(PoolScreen.polarVector(candidates.get(number).x,
							targets.get(number).getDiameter() * 2));
			// 物体球中心第二个射线，目标为落袋球袋口中心
			Vector2 pctPosition = scene.getBalls().get((int) targetIndices.get(number).x)
					.getBody().getPosition();
			Vector2 anchorPosition = anchors.get((int) targetIndices.get(number).y);
			// 对第一个射线进行射线测试
			if (castWithSpread(scene, cueBall.getBody().getPosition(), obj, candidates.get(number).y,
					cueBall.getDiameter())) {
				rayHit = false;
				continue;
			}
			// 对第二个射线进行射线测试
			if (castWithSpread(scene, pctPosition, anchorPosition, candidates.get(number).x,
					scene.getBalls().get((int) targetIndices.get(number).x).getDiameter())) {
				rayHit = false;
				continue;
			}
			// 两条射线都通过射线测试，可以击球
			((CueArm) scene.getCueArm()).shoot(obj.cpy().sub(cueBall.getBody().getPosition()).len(),
					pctPosition.cpy().sub(anchorPosition).len(), cueBall.getBody().getPosition(),
					targets.get(number), obj, candidates.get(number).y);
			shotFired = true;
			break;
		}
		// 未找到无遮挡的击球时，仍选取一个候选进行击球
		if (!shotFired) {
			// If every candidate is blocked, the best-sorted one is shot anyway; with no object
			// balls nothing is shot.
			if (!targets.isEmpty()) {
				Vector2 obj = targets.first().getBody().getPosition().cpy()
						.add(PoolScreen.polarVector(candidates.first().x,
								targets.first().getDiameter() * 2));
				((CueArm) scene.getCueArm()).shoot(obj.cpy().sub(cueBall.getBody().getPosition()).len(),
						scene.getBalls().get((int) targetIndices.first().x).getBody()
								.getPosition().cpy()
								.sub(anchors.get((int) targetIndices.first().y))
								.len(),
						cueBall.getBody().getPosition(), targets.first(), obj,
						candidates.first().y);
			}
		}
		candidates.clear();
		targets.clear();
		targetIndices.clear();
	}

	/**
	 * Tests the centre line and two parallel lines shifted sideways by objectRadius, so a path is
	 * blocked if any part of the moving width is; || stops at the first hit.
	 */
	private boolean castWithSpread(PoolScreen scene, Vector2 sourcePoint, Vector2 destinationPoint, float angleDegrees,
			float objectRadius) {
		Vector2 adjacentVectorLeft = PoolScreen.polarVector(angleDegrees - 90f, objectRadius);
		Vector2 adjacentVectorRight = PoolScreen.polarVector(angleDegrees + 90f, objectRadius);

		return castRay(scene, rayCallback, sourcePoint,
				destinationPoint) // 中心射线
				|| castRay(scene, rayCallback, adjacentVectorLeft.cpy().add(sourcePoint),
						adjacentVectorLeft.add(destinationPoint)) // 左散射线
				|| castRay(scene, rayCallback, adjacentVectorRight.cpy().add(sourcePoint),
						adjacentVectorRight.add(destinationPoint)); // 右散射线
	}

	private boolean castRay(PoolScreen scene, RayCastCallback rayCastCallback, Vector2 sourcePoint,
			Vector2 destinationPoint) {
		scene.getWorld().rayCast(rayCastCallback, sourcePoint, destinationPoint);
		return rayHit;
	}

	private static void swapCandidates(JEList<Vector3> candidates, int i, int j) {
		Vector3 temp = candidates.get(i);
		candidates.set(i, candidates.get(j));
		candidates.set(j, temp);
	}

	private static void swapPoints(JEList<Vector2> indices, int i, int j) {
		Vector2 temp = indices.get(i);
		indices.set(i, indices.get(j));
		indices.set(j, temp);
	}

	private static void swapObjects(JEList<GameObject> objects, int i, int j) {
		GameObject temp = objects.get(i);
		objects.set(i, objects.get(j));
		objects.set(j, temp);
	}

	/**
	 * Quicksort over [i, j] with the element at i as pivot, ascending by |z - initialDeviation|;
	 * each swap is applied to all three lists so a candidate keeps its target and indices. The
	 * left part recurses, the right part loops.
	 */
	private void sortByDeviation(JEList<Vector3> candidates, JEList<GameObject> objects,
			JEList<Vector2> indices, int i, int j,
			float initialDeviation) {
		while (i < j) {
			int m = i, n = j + 1;
			int pivot = i;

			while (true) {
				// 从左侧找到偏离不小于基准的元素
				while (m + 1 < candidates.size() && Math.abs(candidates.get(pivot).z - initialDeviation) >
						Math.abs(candidates.get(++m).z - initialDeviation))
					;

				// 从右侧找到偏离不大于基准的元素
				while (n - 1 >= 0 && Math.abs(candidates.get(pivot).z - initialDeviation) <
						Math.abs(candidates.get(--n).z - initialDeviation))
					;

				if (m >= n) {
					break;
				}

				swapCandidates(candidates, m, n);
				swapObjects(objects, m, n);
				swapPoints(indices, m, n);
			}

			swapCandidates(candidates, i, n);
			swapObjects(objects, i, n);
			swapPoints(indices, i, n);

			sortByDeviation(candidates, objects, indices, i, n - 1, initialDeviation);
			i = n + 1;
		}
	}
}
