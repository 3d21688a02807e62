package com.velreren.qiyivrsdkcore;

 /**
  * A point or direction in the boundary's space.
  */
 class Vector3f {
     /**
      * Package-private fields: only code in this package reads or writes them.
      */
     float x;
     float y;
     float z;
}
