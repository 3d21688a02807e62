/*
 * Plain field holder with no behaviour; callers read and set its four package-private fields
 * directly.
 */
package com.velreren.qiyivrsdkcore;

 class BoundaryTestResult {
     float ClosestDistance;
     Vector3f ClosestPoint;
     Vector3f ClosestPointNormal;
     boolean IsTriggering;
}
